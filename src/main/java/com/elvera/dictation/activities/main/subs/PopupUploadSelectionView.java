/*
 * Popup offering two ways to add content: the text button opens UploadActivity, the audio button
 * opens RecordActivity, and the close button only dismisses. Each action button starts its
 * activity from the popup's context and then dismisses the popup, so the popup does not stay on
 * screen behind the new activity.
 */
package com.elvera.dictation.activities.main.subs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.record.RecordActivity;
import com.elvera.dictation.activities.upload.UploadActivity;

import razerdp.basepopup.BasePopupWindow;

public class PopupUploadSelectionView extends BasePopupWindow {
    /**
     * All three buttons are assigned in onCreateContentView and are null until the popup library
     * calls it.
     */
    public Button closeButton;
    public Button textButton;
    public Button audioButton;

    public PopupUploadSelectionView(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_upload_selection_view);
        closeButton = view.findViewById(R.id.popup_upload_selection_close);
        textButton = view.findViewById(R.id.popup_upload_selection_text);
        audioButton = view.findViewById(R.id.popup_upload_selection_audio);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built from the popup's context, and that same context starts the
                // activity.
                Intent intent = new Intent(getContext(), UploadActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch-then-dismiss order as the text button, but targets the recording
                // screen.
                Intent intent = new Intent(getContext(), RecordActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        return view;
    }
}
