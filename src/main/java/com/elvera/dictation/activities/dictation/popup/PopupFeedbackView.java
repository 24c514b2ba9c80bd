/*
 * Collects free-text feedback in a popup. The constructor inflates the layout through
 * onCreateContentView. The confirm button reads the edit field and, when it is non-empty,
 * dismisses the popup and hands the text to the listener set through setListener. Cancel only
 * dismisses, and an empty field keeps the popup open and shows a toast instead.
 */
package com.elvera.dictation.activities.dictation.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvera.dictation.R;

import app.dictation.core.common.popup.listener.FeedbackListener;

import razerdp.basepopup.BasePopupWindow;

/**
 * 反馈弹窗
 */
public class PopupFeedbackView extends BasePopupWindow {

    /**
     * Assigned in onCreateContentView, so the confirm handler only runs after the layout has been inflated.
     */
    private EditText editText;

    /**
     * Receives the submitted text; setListener has to be called before the user can confirm,
     * because the confirm handler calls it without a null check.
     */
    private FeedbackListener listener;

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public PopupFeedbackView(Context context) {
        super(context);
        // The layout is built here rather than lazily, so the view fields are set as soon as the
        // popup object exists.
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_feedback_view);
        editText = view.findViewById(R.id.view_feedback_edit_view);
        confirmButton = view.findViewById(R.id.popup_view_feedback_confirm);
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = editText.getText().toString();
                        // Only the exact empty string is rejected; text made only of spaces counts
                        // as content and is passed on.
                        if(content.equals("")){
                            Toast.makeText(getContext(), "请输入具体内容", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The popup is dismissed before the listener runs, so whatever the
                            // listener does happens after the window starts closing.
                            dismiss();
                            listener.onFeedback(editText.getText().toString());
                        }

                    }
                });
        cancelButton = view.findViewById(R.id.popup_view_feedback_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        return view;
    }

    private Button confirmButton;
    private Button cancelButton;
}
