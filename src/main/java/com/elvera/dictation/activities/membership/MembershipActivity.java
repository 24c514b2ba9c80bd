/*
 * Runs a membership purchase screen: it fetches three price plans and the user's share coupons,
 * shows them as selectable cards and a list, and pays through the Alipay SDK or the WeChat Open
 * SDK. A purchase runs startPayment, then showPaymentPopup, then onPaymentSelected, which checks
 * coupon totals and creates a server order. That order goes to the payment SDK, and the SDK's
 * outcome is reported to a notice endpoint whose reply updates the stored VIP flag. WeChat
 * outcomes arrive by broadcast and Alipay outcomes from a worker thread. selectedIndex, priceList
 * and the order fields carry state between these callbacks.
 */
package com.elvera.dictation.activities.membership;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.main.share.PopupProcessView;
import com.elvera.dictation.activities.membership.share.MembershipSharePopupView;
import com.elvera.dictation.activities.share.ShareProcessActivity;
import com.elvera.dictation.adapters.membership.CouponAdapter;
import com.elvera.dictation.adapters.membership.RightsAdapter;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.bean.WxPayBean;
import com.elvera.dictation.bean.payment.AliPayOrder;
import com.elvera.dictation.bean.payment.AliPayResult;
import com.elvera.dictation.bean.payment.PayResult;
import com.elvera.dictation.bean.payment.PaymentResult;
import com.elvera.dictation.bean.payment.WePayOrder;
import com.elvera.dictation.models.CouponModel;
import com.elvera.dictation.models.PriceModel;
import com.elvera.dictation.util.ShareHelper;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Acts as the listener for three things: the payment-method popup, coupon clicks, and the
 * share-process popup's confirm and share actions.
 */
public class MembershipActivity extends BaseActivity implements PopupPaymentView.OnPaymentSelectedListener, CouponAdapter.OnCouponClickListener, PopupProcessView.ConfirmListener {
    private static final String TAG = MembershipActivity.class.getSimpleName();
    /**
     * Action string that WePayResultReceiver is registered for in onCreate, so a WeChat payment
     * result must be broadcast with exactly this action to reach this screen.
     */
    public static final String WE_PAY_ACTION="com.elvera.dictation.we_pay";
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as the activity.
     */
    private WePayResultReceiver payResultReceiver;

    /**
     * Built in onCreate with an empty list and filled by loadShareCoupons; it also tracks which
     * coupons are selected and which price index they apply to.
     */
    private CouponAdapter couponAdapter;

    /**
     * The three plan cards map to indices 0, 1 and 2 of priceList; their selected state mirrors
     * selectedIndex.
     */
    private ConstraintLayout monthCard;
    private ConstraintLayout sixMonthCard;
    private ConstraintLayout yearCard;
    /**
     * Starts empty in onCreate and is replaced in place by loadPrices, so code that reads it
     * before the prices arrive must allow for an empty list.
     */
    private List<PriceModel> priceList;

    /**
     * Set from outside through setProcessPending; the next onResume clears it and shows the
     * share-process popup once.
     */
    private boolean processPending = false;
    /**
     * Index into priceList of the chosen plan; starts at 0 to match the month card being
     * preselected in onCreate.
     */
    private int selectedIndex = 0;
    /**
     * False until the first onResume, which lets onResume skip the coupon fetch on the first pass
     * only.
     */
    private boolean resumed=false;

    /**
     * App id passed both to createWXAPI and registerApp and set on every PayReq in launchWePay.
     */
    private static final String WE_PAY_APP_KEY = "YOUR_WECHAT_APP_ID";

    /**
     * Kept so the broadcast receiver can report the order id to the server once WeChat says the
     * payment succeeded.
     */
    private WePayOrder wePayOrder;
    private AliPayOrder aliPayOrder;

    /**
     * Attached to the payment_parent image in onCreate; it shares the chosen plan rather than
     * paying for it.
     */
    class PaymentButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Shares the currently selected plan's id along with the user's student id; does nothing
            // until prices have loaded.
            if(priceList == null || priceList.size() == 0) {
                return;
            }
            ShareHelper.sharePayment(MembershipActivity.this, priceList.get(selectedIndex).getId(), LocalDataHelper.getUser(MembershipActivity.this).getStudentId());

        }
    }

    /**
     * Receives the WeChat result broadcast; only a zero code leads to the server notice, while the
     * other listed codes just show a toast.
     */
    public class WePayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 and so is treated as a payment error; codes outside
            // 0, -1 and -2 fall through the switch with no reaction.
            final int errorCode = intent.getIntExtra("errCode", -1);
            //0 支付成功  -1 错误  -2 用户取消
            switch (errorCode) {
                case 0:
                    Toast.makeText(MembershipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
                    // Depends on wePayOrder having been stored by createWePayOrder before the
                    // WeChat app was launched.
                    notifyWePayPayment(wePayOrder.getOrderId());
                    break;
                case -1:
                    Toast.makeText(MembershipActivity.this, "支付错误" + errorCode, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
                    break;
                case -2:
                    Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                    Toast.makeText(MembershipActivity.this, "用户取消" + errorCode, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Asks the server for a WeChat order for the selected plan and coupons; on success the order
     * is stored and its order string is passed to launchWePay.
     */
    private void createWePayOrder(List<Integer> couponIds) {
        HttpRequest<WePayOrder> httpRequest = new HttpRequest<WePayOrder>(this, new ObjectResultCallback<WePayOrder>() {
            @Override
            public void onFailure(String errMsg) {
                showToastOnUiThread(errMsg);
                Log.e(TAG, "fail");

            }

            @Override
            public void onSuccess(WePayOrder result) {
                Log.e(TAG, result.toString());
                MembershipActivity.this.wePayOrder = result;
                launchWePay(result.getOrderString());
            }
        });

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pay_method", "wechatpay");
        map.put("payment_type", "android");
        // With no prices loaded it returns before execute, so no request is sent even though the
        // HttpRequest object was already built.
        if(priceList == null || priceList.size() == 0) {
            return;
        }
        // The plan's server id, not its list index, is what the order is priced by; couponIds may
        // be an empty list when no coupon is chosen.
        map.put("price_id", priceList.get(selectedIndex).getId());
        map.put("coupon_ids", couponIds);

        final String json = JSON.toJSONString(map);

        RequestBody body = RequestBody.Companion.create(json, HttpRequest.JSON_MEDIA_TYPE);

        // withToken attaches the user's credentials and withLoading shows a progress message while
        // the order is created.
        httpRequest.url("https://www.service.example/dictation/create_order").withToken().withLoading("正在创建订单").post(body).execute(WePayOrder.class);
    }

    /**
     * Same request shape as createWePayOrder with pay_method set to alipay; on success the order
     * string goes to the Alipay SDK on a worker thread.
     */
    private void createAliPayOrder(List<Integer> couponIds) {
        HttpRequest<AliPayOrder> httpRequest = new HttpRequest<AliPayOrder>(this, new ObjectResultCallback<AliPayOrder>() {
            @Override
            public void onFailure(String errMsg) {
                showToastOnUiThread(errMsg);
                Log.e(TAG, "fail");

            }

            @Override
            public void onSuccess(AliPayOrder result) {
                Log.e(TAG, result.toString());
                MembershipActivity.this.aliPayOrder = result;
                // aliPayOrder is assigned on the line above, so this reads the order just returned
                // by the server.
                startAliPayThread(aliPayOrder.getOrderString());
            }
        });

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pay_method", "alipay");
        map.put("payment_type", "android");
        if(priceList == null || priceList.size() == 0) {
            return;
        }
        map.put("price_id", priceList.get(selectedIndex).getId());
        map.put("coupon_ids", couponIds);

        final String json = JSON.toJSONString(map);

        RequestBody body = RequestBody.Companion.create(json, HttpRequest.JSON_MEDIA_TYPE);

        httpRequest.url("https://www.service.example/dictation/create_order").withToken().withLoading("正在创建订单").post(body).execute(AliPayOrder.class);
    }

    /**
     * Reports an Alipay result to the server, sending the raw result JSON and its trade number so
     * the server can settle the order and return the user's VIP state.
     */
    private void notifyAliPayPayment(String result, String orderId) {
        HttpRequest<PaymentResult> httpRequest = new HttpRequest<PaymentResult>(this, new ObjectResultCallback<PaymentResult>() {
            @Override
            public void onFailure(String errMsg) {
                showToastOnUiThread("支付失败，请重试");
            }

            @Override
            public void onSuccess(PaymentResult result) {
                // The server's state decides the message; a state of 1 is treated as success here
                // and below.
                if(result.getState() == 1) {
                    showToastOnUiThread("支付成功");
                } else {
                    showToastOnUiThread("支付失败，请重试");
                }
                // The VIP flag is saved whatever the state, so the local user always matches the
                // server's answer.
                User user = LocalDataHelper.getUser(MembershipActivity.this);
                user.setVip(result.isVip());
                LocalDataHelper.saveUser(MembershipActivity.this, user);

                // Only a successful payment closes the screen; otherwise the user stays to retry.
                if(result.getState() == 1) {
                    MembershipActivity.this.finish();
                }
            }
        });

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("order_id", orderId);
        // Sent as false on both notice requests, alongside the order id.
        map.put("is_close", false);
        map.put("res", result);

        final String json = JSON.toJSONString(map);

        RequestBody body = RequestBody.Companion.create(json, HttpRequest.JSON_MEDIA_TYPE);

        httpRequest.url("https://www.service.example/dictation/alipay_notice").withToken().post(body).execute(PaymentResult.class);
    }

    /**
     * WeChat counterpart of notifyAliPayPayment; it sends only the order id, since the WeChat
     * result broadcast carries no result payload to forward.
     */
    private void notifyWePayPayment(String orderId) {
        HttpRequest<PaymentResult> httpRequest = new HttpRequest<PaymentResult>(this, new ObjectResultCallback<PaymentResult>() {
            @Override
            public void onFailure(String errMsg) {
                showToastOnUiThread("支付失败，请重试");
            }

            @Override
            public void onSuccess(PaymentResult result) {
                if(result.getState() == 1) {
                    showToastOnUiThread("支付成功");
                } else {
                    showToastOnUiThread("支付失败，请重试");
                }

                User user = LocalDataHelper.getUser(MembershipActivity.this);
                user.setVip(result.isVip());
                LocalDataHelper.saveUser(MembershipActivity.this, user);

                if(result.getState() == 1) {
                    MembershipActivity.this.finish();
                }
            }
        });

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("order_id", orderId);
        map.put("is_close", false);

        final String json = JSON.toJSONString(map);

        RequestBody body = RequestBody.Companion.create(json, HttpRequest.JSON_MEDIA_TYPE);

        httpRequest.url("https://www.service.example/dictation/wechatpay_notice").withToken().post(body).execute(PaymentResult.class);
    }

    /**
     * An empty result string means nothing came back from the SDK and is shown as a failure.
     * Otherwise the JSON is parsed, and only a 9000 status leads to a server notice; any other
     * status ends with no message.
     */
    private void handleAliPayResult(Map<String, String> payResultMap) {
        PayResult result = new PayResult(payResultMap);
        String resultInfo = result.getResult();
        if ("".equals(resultInfo)) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        // The trade number needed for the notice sits in the parsed response, so the result must
        // be valid JSON of this shape.
        AliPayResult aliPayResult = gson.fromJson(resultInfo, AliPayResult.class);
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            notifyAliPayPayment(resultInfo, aliPayResult.getAlipayTradeAppPayResponse().getOutTradeNo());
        }
    }

    private void onAliPayResult(Map map) {
        handleAliPayResult(map);
    }

    /**
     * payV2 blocks until the Alipay flow ends, which is why startAliPayThread calls this off the
     * main thread.
     */
    private void payWithAliPaySdk(String orderInfo) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(MembershipActivity.this);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(orderInfo,true);

        // The result handling shows toasts and starts HTTP requests tied to the activity, so it is
        // posted back to the UI thread.
        runOnUiThread(() -> {
            onAliPayResult(result);
        });
    }

    /**
     * Guest choice in the purchase notice: goes straight on to plan selection and the payment
     * popup.
     */
    private void onGuestPurchaseClicked(DialogInterface dialog, int which) {
        showPaymentPopup();
    }

    /**
     * Login choice: opens LoginActivity instead of paying, so the user can buy with a phone
     * account.
     */
    private void onLoginPurchaseClicked(DialogInterface dialog, int which) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Fetches the user's share-earned coupons; failures are ignored and the current list stays as
     * it is.
     */
    private void loadShareCoupons() {
        new HttpRequest<>(this, new ListResultCallback<CouponModel>() {
            @Override
            public void onFailure(String message) {

            }

            private void updateCoupons(List coupons) {
                couponAdapter.setCoupons(coupons);
            }

            @Override
            public void onSuccess(List<CouponModel> coupons) {
                // The callback may run off the main thread, so the adapter is updated on the UI
                // thread.
                runOnUiThread(() -> {
                    updateCoupons(coupons);
                });
            }
        }).url("https://www.service.example/dictation/get_sharehelp_coupons").withToken().get().execute(CouponModel.class);
    }

    /**
     * Loads the plan prices; on success priceList is replaced and the three cards are filled on
     * the UI thread.
     */
    private void loadPrices() {
        new HttpRequest<>(this, new ListResultCallback<PriceModel>() {
            @Override
            public void onFailure(String message) {
                showToastOnUiThread("获取价目表失败，请重新请求");
            }

            private void onPriceCardsReady() {
                refreshPriceCards();
            }

            @Override
            public void onSuccess(List<PriceModel> prices) {
                // Cleared and refilled rather than reassigned, so getPriceItems callers keep a
                // reference to the same list.
                priceList.clear();
                priceList.addAll(prices);
                runOnUiThread(() -> onPriceCardsReady());
            }
        }).withToken().url("https://www.service.example/dictation/v2/get_price").execute(PriceModel.class);
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads.
     */
    public List<PriceModel> getPriceItems() {
        return priceList;
    }

    /**
     * Starts a new thread for each payment; the thread ends when payWithAliPaySdk returns.
     */
    private void startAliPayThread(String orderInfo) {
        Runnable payRunnable = () -> {
            payWithAliPaySdk(orderInfo);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Fills the three cards from priceList indices 0, 1 and 2, so it needs at least three prices,
     * then starts the coupon fetch.
     */
    private void refreshPriceCards() {
        // Drops trailing zeros, for example 30.0 shows as 30 and 29.9 as 29.9, giving 30元 or
        // 29.9元.
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        String oneMonthDesc = "一个月会员";
        String sixMonthDesc = "六个月会员";
        String yearDesc = "一年会员";

        // 设置月卡
        TextView monthCardTitle = monthCard.findViewById(R.id.payment_card_title);
        TextView monthCardPrice = monthCard.findViewById(R.id.payment_card_price);
        monthCardTitle.setText(oneMonthDesc);
        monthCardPrice.setText(MessageFormat.format("{0}元", decimalFormat.format(priceList.get(0).getPrice())));

        // 设置六个月卡
        TextView sixMonthCardTitle = sixMonthCard.findViewById(R.id.payment_card_title);
        TextView sixMonthCardPrice = sixMonthCard.findViewById(R.id.payment_card_price);
        TextView sixMonthCardPriceBefore = sixMonthCard.findViewById(R.id.payment_card_price_before);
        sixMonthCardTitle.setText(sixMonthDesc);
        float oneSixMonthPrice;
        // Index 1 is taken to be the six-month plan.
        oneSixMonthPrice = priceList.get(1).getPrice();
        sixMonthCardPrice.setText(MessageFormat.format("{0}元", decimalFormat.format(oneSixMonthPrice)));
        // Shows the monthly equivalent with two decimals, for example 108 / 6 shows 折合每月18.00元.
        sixMonthCardPriceBefore.setText(String.format(Locale.CHINA, "折合每月%.2f元", oneSixMonthPrice / 6f));

        // 设置年卡
        TextView yearCardTitle = yearCard.findViewById(R.id.payment_card_title);
        TextView yearCardPrice = yearCard.findViewById(R.id.payment_card_price);
        TextView yearCardPriceBefore = yearCard.findViewById(R.id.payment_card_price_before);
        yearCardTitle.setText(yearDesc);
        float oneYearPrice;
        // Index 2 is taken to be the yearly plan; 198 / 12 would show 折合每月16.50元.
        oneYearPrice = priceList.get(2).getPrice();
        yearCardPrice.setText(MessageFormat.format("{0}元", decimalFormat.format(oneYearPrice)));
        yearCardPriceBefore.setText(String.format(Locale.CHINA, "折合每月%.2f元", oneYearPrice / 12f));
        // 加载优惠券
        loadShareCoupons();
    }

    /**
     * Refuses to open the payment-method popup when no plan card is selected.
     */
    private void showPaymentPopup() {
        if(!monthCard.isSelected() && !sixMonthCard.isSelected() && !yearCard.isSelected()) {
            Toast.makeText(this, "请选择使用的套餐", Toast.LENGTH_SHORT).show();
            return;
        }

        // The activity is passed as the listener, so the chosen method returns through
        // onPaymentSelected.
        PopupPaymentView popupPaymentView = new PopupPaymentView(MembershipActivity.this, MembershipActivity.this);
        popupPaymentView.showPopupWindow();

    }

    /**
     * Shown to users with no phone number, letting them buy as a guest or log in first.
     */
    private void showPurchaseNotice() {
        new AlertDialog.Builder(this)
                .setTitle("购买须知")
                .setMessage("手机号登录购买，可跨设备享受会员权益。\n" +
                        "游客账号购买仅为当前设备开通会员，如您更换设备或者使用已有账号登录，则无法使用作为游客时所购买的内容。")
                .setNegativeButton("游客账号购买", MembershipActivity.this::onGuestPurchaseClicked)
                .setPositiveButton("使用手机号登录购买", MembershipActivity.this::onLoginPurchaseClicked)
                .show();
    }

    /**
     * Type 1 starts Alipay and type 2 WeChat; any other value does nothing.
     */
    @Override
    public void onPaymentSelected(int type) {
        List<CouponModel> selectedCoupons = couponAdapter.getSelectedCoupons();
        List<Integer> couponIds = new ArrayList<>();

        // Coupon values are subtracted from the plan price; for example price 30 with coupons 10
        // and 20 leaves 0 and is refused, while 10 and 5 leave 15 and go on.
        if(selectedCoupons.size() != 0) {
            float userCost = priceList.get(selectedIndex).getPrice();
            for(CouponModel model: selectedCoupons) {
                userCost -= model.getCouponPrice();
                couponIds.add(model.getCouponId());
            }

            // A total of zero or below is refused, so coupons can never cover the whole price.
            if(userCost <= 0) {
                Toast.makeText(this, "优惠券总金额不能大于支付金额", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(type == 1) {
            createAliPayOrder(couponIds);
        } else if(type == 2){
            createWePayOrder(couponIds);
        }
    }

    /**
     * Makes its position the selected plan and highlights only the matching card.
     */
    public class PriceCardClickListener implements View.OnClickListener {
        public int position;

        public PriceCardClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            selectedIndex = position;
            // Tells the coupon adapter which plan is chosen, so its coupon handling follows the
            // selection.
            couponAdapter.setPriceIndex(position);
            monthCard.setSelected(position == 0);
            sixMonthCard.setSelected(position == 1);
            yearCard.setSelected(position == 2);
        }
    }

    /**
     * Sets up views and listeners, starts the price load and registers the WeChat result receiver.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        // Must exist before loadPrices, whose callback clears and refills this list.
        priceList = new ArrayList<>();

        TextView textView = findViewById(R.id.membership_user_name);
        TextView membershipTextView = findViewById(R.id.membership_status_text_view);
        monthCard = findViewById(R.id.membership_payment_month_card);
        sixMonthCard = findViewById(R.id.membership_payment_six_month_card);
        yearCard = findViewById(R.id.membership_payment_year_card);
        ImageView paymentParent = findViewById(R.id.membership_payment_parent);

        paymentParent.setOnClickListener(new PaymentButtonClickListener());
        monthCard.setOnClickListener(new PriceCardClickListener(0));
        sixMonthCard.setOnClickListener(new PriceCardClickListener(1));
        yearCard.setOnClickListener(new PriceCardClickListener(2));
        // Matches the initial selectedIndex of 0, so a plan is always selected before the user
        // taps.
        monthCard.setSelected(true);

        RecyclerView rightsList = findViewById(R.id.membership_rights_recycler);
        RightsAdapter rightAdapter = new RightsAdapter();

        rightsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rightsList.setAdapter(rightAdapter);

        User user = LocalDataHelper.getUser(this);
        textView.setText(user.getName());
        // An empty expiration time is read as not a member.
        if("".equals(user.getExpirationTime())) {
            membershipTextView.setText("开通会员解锁全部内容及功能");
        } else {
            membershipTextView.setText(String.format("会员至 %s 到期", user.getExpirationTime()));
        }
        loadPrices();

        payResultReceiver = new WePayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WE_PAY_ACTION);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        List<CouponModel> coupons = new ArrayList<>();

        couponAdapter = new CouponAdapter(this, coupons);
        couponAdapter.setOnCouponClickListener(MembershipActivity.this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.membership_coupon_list_view);
        recyclerView.setAdapter(couponAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; it runs before super.onDestroy.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coupons are loaded with the prices on the first resume
        if(!resumed) {
            resumed = true;
        } else {
            // Later resumes, such as returning from login or sharing, fetch the coupons again so
            // the list matches the server.
            loadShareCoupons();
        }
        // The flag is cleared before the popup is shown, so the popup appears once per request.
        if(processPending) {
            setProcessPending(false);
            PopupProcessView popupProcessView = new PopupProcessView(this);
            popupProcessView.setConfirmListener(MembershipActivity.this);
            popupProcessView.showPopupWindow();
        }
    }

    /**
     * Takes a View, the shape of a click handler; a user with no phone number sees the purchase
     * notice first.
     */
    public void startPayment(View view) {
        User user = LocalDataHelper.getUser(this);
        // An empty mobile is treated as a guest account.
        if(user.getMobile().equals("")) {
            showPurchaseNotice();
            return;
        }
        showPaymentPopup();
    }

    /**
     * Lets other screens ask this activity to show the share-process popup on its next resume.
     */
    public void setProcessPending(boolean pending) {
        processPending = pending;
    }

    /**
     * Coupon clicks need no reaction here.
     */
    @Override
    public void onCouponSelected(CouponModel model) {
    }

    /**
     * Confirm in the share-process popup opens ShareProcessActivity.
     */
    @Override
    public void onConfirm() {
        startActivity(new Intent(this, ShareProcessActivity.class));
    }

    /**
     * Asks the server whether this is the user's first share; failures are ignored.
     */
    @Override
    public void onShare() {
        new HttpRequest<>(this, new ObjectResultCallback<Boolean>() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(final Boolean isFirstShare) {
                runOnUiThread(() -> showShareDialog(isFirstShare));
            }

            private void showShareDialog(Boolean isFirstShare) {
                // True shows the share popup; false goes straight to ShareProcessActivity.
                if(isFirstShare) {
                    new MembershipSharePopupView(MembershipActivity.this).showPopupWindow();
                } else {
                    Intent intent = new Intent(MembershipActivity.this, ShareProcessActivity.class);
                    startActivity(intent);
                }
            }
        }).url("https://www.service.example/dictation/get_sharehelp_first").withToken().execute(Boolean.class);
    }

    /**
     * Builds a PayReq from the server's prepay fields and sends it to the WeChat app; the outcome
     * comes back later as the WE_PAY_ACTION broadcast.
     */
    public void launchWePay(WxPayBean wxPayBean) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WE_PAY_APP_KEY);

        // Without the WeChat app the request cannot be sent, so it stops with a toast.
        if(!api.isWXAppInstalled()) {
            showToastOnUiThread("您还没有安装微信");
            return;
        }

        // The app must be registered with the SDK before sendReq.
        api.registerApp(WE_PAY_APP_KEY);
        PayReq request = new PayReq();
        request.appId = WE_PAY_APP_KEY;
        request.partnerId = wxPayBean.getPartnerid();
        request.prepayId = wxPayBean.getPrepayid();
        // A fixed package value set alongside the server-supplied signature fields.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxPayBean.getNoncestr();
        request.timeStamp = wxPayBean.getTimestamp();
        request.sign = wxPayBean.getSign();

        api.sendReq(request);
    }
}
