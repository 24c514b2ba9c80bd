/*
 * A popup with a confirm button and a cancel button; tapping outside it also closes it. Confirm
 * hands control to the caller's ConfirmListener and does not close the popup itself, while cancel
 * only dismisses. The listener is read without a null check, so callers set it before the confirm
 * button can be pressed.
 */
package com.elvera.dictation.activities.main.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupProcessView extends BasePopupWindow {

    public PopupProcessView(Context context) {
        super(context);
        setOutSideDismiss(true);
        setContentView(onCreateContentView());
    }

    private Button confirmButton;
    private void onConfirmClick(View view) {
        confirmListener.onConfirm();
    }
    private Button cancelButton;
    private void onCancelClick(View view) {
        dismiss();
    }

    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public View onCreateContentView() {
        View v = createPopupById(R.layout.popup_process_view);
        confirmButton = v.findViewById(R.id.popup_process_confirm);
        confirmButton.setOnClickListener(v1 -> onConfirmClick(v1));
        cancelButton = v.findViewById(R.id.popup_process_cancel);
        cancelButton.setOnClickListener(v1 -> onCancelClick(v1));
        return v;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
