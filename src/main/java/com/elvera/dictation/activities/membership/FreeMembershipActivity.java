/*
 * A screen where the user types a coupon code to redeem it for membership. confirmCoupon rejects
 * an empty code and otherwise posts {"coupon_name": code} with the user token to the get_coupon
 * endpoint. On failure the server message is shown as a toast through showToastOnUiThread. On
 * success a dialog is built on the UI thread, and its OK button finishes the activity. clip copies
 * a fixed support contact to the clipboard.
 */
package com.elvera.dictation.activities.membership;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.Empty;

import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class FreeMembershipActivity extends BaseActivity {

    private TextView titleView;
    private EditText couponInput;

    /**
     * Static bridge used by the request callback to show the server's failure message through the
     * activity's UI-thread toast helper.
     */
    public static void showCouponMessage(FreeMembershipActivity activity, String message) {
        activity.showToastOnUiThread(message);
    }

    public static void onCouponRedeemed(FreeMembershipActivity activity) {
        activity.showSuccessDialog();
    }

    /**
     * Pressing OK finishes the activity, so the dialog is the last thing shown after a redemption.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("领取会员成功，欢迎使用我读你默");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Copies a fixed contact string under the label "Label" and confirms with a short toast.
     */
    public void clip(View view) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", "support_contact01");
        cmb.setPrimaryClip(mClipData);
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    public void confirmCoupon(View view) {
        String coupon = couponInput.getText().toString();
        // Only an exactly empty field is rejected; the text is not trimmed, so a code of spaces is
        // still sent.
        if (coupon.equals("")) {
            Toast.makeText(this, "请输入优惠码", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpRequest<Empty> httpRequest = new HttpRequest<>(this, new ObjectResultCallback<Empty>() {
            @Override
            public void onFailure(String message) {
                FreeMembershipActivity.showCouponMessage(FreeMembershipActivity.this, message);
            }

            @Override
            public void onSuccess(Empty result) {
                // Success is moved onto the UI thread with runOnUiThread before the dialog is
                // built.
                runOnUiThread(() -> onCouponRedeemed(FreeMembershipActivity.this));
            }
        });
        // For a code "ABC", the body becomes the JSON text {"coupon_name":"ABC"}.
        Map<String, String> params = new HashMap<>();
        params.put("coupon_name", coupon);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        // The builder is chained in order: URL, token, POST body, then execute, which parses the
        // reply as Empty.
        httpRequest.url("https://www.dictation-app.example/dictation/get_coupon")
                .withToken()
                .post(body)
                .execute(Empty.class);
    }

    /**
     * Binds the title and the input field; confirmCoupon reads couponInput, so this must run
     * before any confirm click.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_membership);
        titleView = findViewById(R.id.normal_top_bar_title);
        titleView.setText("免费领会员");
        couponInput = findViewById(R.id.free_membership_input_view);
    }
}
