/*
 * Shows a popup inflated from the coupon-success layout with a confirm and a cancel button. The
 * view is built in the constructor, so both buttons are wired as soon as the object exists.
 * Confirm forwards to an optional callback set later through setCallback, while cancel only closes
 * the popup.
 */
package com.elvera.dictation.activities.membership;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupCouponSuccessView extends BasePopupWindow {

    private Button confirmButton;
    private Button cancelButton;
    /**
     * Optional and may stay null, in which case a confirm tap does nothing.
     */
    private OnCouponConfirmListener callback;

    public PopupCouponSuccessView(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }

    public void setCallback(OnCouponConfirmListener callback) {
        this.callback = callback;
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_coupon_success_view);

        confirmButton = view.findViewById(R.id.popup_coupon_success_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener());

        cancelButton = view.findViewById(R.id.popup_coupon_success_cancel);
        cancelButton.setOnClickListener(new CancelClickListener());


        return view;
    }

    // interfaces

    public interface OnCouponConfirmListener {
        void onConfirm();
    }

    // listeners

    public class ConfirmClickListener implements View.OnClickListener {

        private ConfirmClickListener() {
        }

        @Override
        public void onClick(View view) {
            // This guard lets the popup be shown before or without setCallback; note that confirm
            // does not dismiss the popup itself.
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    public class CancelClickListener implements View.OnClickListener {

        private CancelClickListener() {
        }

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
