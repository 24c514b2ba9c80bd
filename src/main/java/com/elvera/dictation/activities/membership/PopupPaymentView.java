/*
 * Shows a payment-choice popup with two radio buttons and a confirm button, and reports the choice
 * as an int code. Each radio's checked listener records its code in payType. Confirm then closes
 * the popup and hands the last recorded code to the callback given at construction.
 */
package com.elvera.dictation.activities.membership;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.elvera.dictation.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupPaymentView extends BasePopupWindow {

    /**
     * Code 1 stands for the Ali button and 2 for the WeChat button; starting at 1 means a confirm
     * with no radio change reports 1.
     */
    private int payType = 1;
    private final OnPaymentSelectedListener callback;

    public PopupPaymentView(Context context, OnPaymentSelectedListener callback) {
        super(context);

        this.callback = callback;
        setContentView(onCreateContentView());
    }

    private void onAliCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking is ignored, so the value only moves when the other button becomes checked.
        if (isChecked) {
            payType = 1;
        }
    }

    private void onWeChatCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            payType = 2;
        }
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_payment);

        RadioButton aliSelectButton = view.findViewById(R.id.popup_payment_ali_select_button);
        aliSelectButton.setOnCheckedChangeListener(this::onAliCheckedChanged);

        RadioButton weChatSelectButton = view.findViewById(R.id.popup_payment_we_chat_select_button);
        weChatSelectButton.setOnCheckedChangeListener(this::onWeChatCheckedChanged);

        Button button = view.findViewById(R.id.popup_payment_confirm_button);
        button.setOnClickListener(new ConfirmPaymentClickListener());
        return view;
    }

    public interface OnPaymentSelectedListener {

        void onPaymentSelected(int payType);
    }

    public class ConfirmPaymentClickListener implements View.OnClickListener {

        private ConfirmPaymentClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Dismiss is asked for before the callback runs, so the listener is called with the
            // popup already told to close.
            dismiss();

            callback.onPaymentSelected(payType);
        }
    }
}
