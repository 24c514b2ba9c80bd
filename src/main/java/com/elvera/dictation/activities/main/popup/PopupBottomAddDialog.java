/*
 * Shows a bottom menu of creation actions (camera, upload and recording) plus a tutorial link.
 * Each creation action first runs checkMembershipOrPrompt, which sends a logged-out user to login
 * and offers a non-member the membership screen. Only when both checks pass is the target activity
 * started and the popup dismissed. The tutorial opens a web view without any check, and a tap on
 * the background or the close button just dismisses the menu.
 */
package com.elvera.dictation.activities.main.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.camera.RecordCameraActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.activities.record.RecordActivity;
import com.elvera.dictation.activities.upload.UploadActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;

import app.dictation.core.util.net.CameraHelper;
import com.elvera.dictation.util.storage.LocalDataHelper;

import razerdp.basepopup.BasePopupWindow;

public class PopupBottomAddDialog extends BasePopupWindow
{
    public PopupBottomAddDialog(Context context)
    {
        super(context);
        setContentView(onCreateContentView());
    }

    public View onCreateContentView()
    {
        // ARGB value: white at alpha 0xf0 (240 of 255), so the screen behind shows through
        // faintly.
        setBackgroundColor(0xf0FFFFFF);
        View view = createPopupById(R.layout.popup_bottom_add_dialog);

        // The root view fills the popup, so a tap that misses every button lands here and
        // dismisses the menu.
        view.setOnClickListener(v -> onBackgroundClick(v));
        Button closeButton = view.findViewById(R.id.popup_bottom_close_button);
        closeButton.setOnClickListener(new CloseClickListener());

        Button cameraButton = view.findViewById(R.id.popup_bottom_create_pen);
        cameraButton.setOnClickListener(new CameraClickListener());

        Button uploadButton = view.findViewById(R.id.popup_bottom_create_course);
        uploadButton.setOnClickListener(new UploadClickListener());

        Button recordButton = view.findViewById(R.id.popup_bottom_create_audio);
        recordButton.setOnClickListener(new RecordClickListener());
        TextView tutorialTextView = view.findViewById(R.id.popup_bottom_tutorial_tv);
        tutorialTextView.setOnClickListener(new TutorialClickListener());
        return view;
    }

    private void onBackgroundClick(View view)
    {
        dismiss();
    }

    /**
     * Returns true, after starting LoginActivity, when the stored token is empty; false means a
     * user is logged in and the caller may continue.
     */
    public boolean redirectToLoginIfNeeded()
    {
        String token = LocalDataHelper.getUser(getContext()).getToken();
        if(!token.equals(""))
        {
            return false;
        }
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
        return true;
    }

    /**
     * Returns true when the caller must stop, because either login was opened or the non-member
     * dialog was shown. Login is checked first, so a logged-out user never sees the recharge
     * prompt.
     */
    public boolean checkMembershipOrPrompt()
    {
        if (redirectToLoginIfNeeded())
        {
            return true;
        }
        if (!LocalDataHelper.isMember(getContext()))
        {

            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("成为会员后使用该功能，是否前往充值？")
                    .setPositiveButton("前往充值", (dialog, which) -> onGoToRechargeClicked(dialog, which))
                    .setNegativeButton("取消", null).show();
            return true;
        }
        return false;
    }

    /**
     * Opening membership also dismisses the menu; choosing cancel in the dialog leaves the menu
     * open for another choice.
     */
    private void onGoToRechargeClicked(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(getContext(), MembershipActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    public class CloseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    }

    /**
     * Not gated by login or membership; opens the tutorial page and passes its title as the
     * "title" extra.
     */
    public class TutorialClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(getContext(), NormalWebViewActivity.class);
            intent.putExtra("url", "https://www.dictation-service.example/appView/chooseWordsCourse");
            intent.putExtra("title", "荧光笔取词教程");
            getContext().startActivity(intent);
            dismiss();
        }
    }

    public class CameraClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // A true result means login or a membership prompt has taken over, so the popup stays
            // open and nothing is started.
            if (checkMembershipOrPrompt())
            {
                return;
            }
            // The camera is prepared before RecordCameraActivity starts.
            CameraHelper.prepareCamera(getContext());
            Intent intent = new Intent(getContext(), RecordCameraActivity.class);
            getContext().startActivity(intent);
            dismiss();
        }
    }

    public class UploadClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(checkMembershipOrPrompt())
            {
                return;
            }
            Intent intent = new Intent(getContext(), UploadActivity.class);
            getContext().startActivity(intent);
            dismiss();
        }
    }

    public class RecordClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(checkMembershipOrPrompt())
            {
                return;
            }
            Intent intent = new Intent(getContext(), RecordActivity.class);
            getContext().startActivity(intent);
            dismiss();
        }
    }
}
