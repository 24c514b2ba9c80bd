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
    public Button closeButton;
    public Button textButton;
    public Button audioButton;

    public PopupUploadSelectionView(Context context) {
        super(context);
    }

    @Override
    public View a() {
        View view = e(R.layout.popup_upload_selection_view);
        closeButton = view.findViewById(R.id.popup_upload_selection_close);
        textButton = view.findViewById(R.id.popup_upload_selection_text);
        audioButton = view.findViewById(R.id.popup_upload_selection_audio);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k();
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(q(), UploadActivity.class);
                q().startActivity(intent);
                k();
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(q(), RecordActivity.class);
                q().startActivity(intent);
                k();
            }
        });

        return view;
    }
}
