package com.elvera.dictation.activities.main.share;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.models.CouponModel;

import com.elvera.dictation.adapters.membership.CouponAdapter;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupTodayCoupon extends BasePopupWindow {
    public PopupTodayCoupon(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }

    private TextView titleView;

    /**
     * This instance is the adapter's backing list. It is changed only through clear and addAll,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<CouponModel> coupons;
    private CouponAdapter couponAdapter;

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Starts the membership screen from the popup's context and then closes the popup.
     */
    private void onConfirmClick(View view) {
        Intent intent = new Intent(getContext(), MembershipActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    public void showCoupons(List<CouponModel> coupons) {
        // Clearing first makes each call replace the shown coupons instead of appending to them.
        this.coupons.clear();
        this.coupons.addAll(coupons);
        // The count and the word for "today" are wrapped in red font tags; for example, three
        // coupons puts a red 3 in the sentence.
        String title = "您有<font color=\"#F23C1D\">" + this.coupons.size() + "</font>张优惠券<font color=\"#F23C1D\">今日</font>到期";
        // Html.fromHtml turns the font tags into coloured spans, so the title shows mixed colours.
        titleView.setText(Html.fromHtml(title));
        couponAdapter.notifyDataSetChanged();
    }

    public View onCreateContentView() {
        // The list is created before the adapter, so the adapter is built around this exact
        // instance.
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter(coupons);
        View v = createPopupById(R.layout.popup_today_coupon);
        titleView = v.findViewById(R.id.popup_today_coupon_title);
        v.findViewById(R.id.popup_today_coupon_close).setOnClickListener(this::onCloseClick);
        RecyclerView couponList = v.findViewById(R.id.popup_today_coupon_list_view);
        couponList.setAdapter(couponAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        couponList.setLayoutManager(layoutManager);
        v.findViewById(R.id.popup_today_coupon_confirm)
                .setOnClickListener(this::onConfirmClick);
        return v;
    }
}
