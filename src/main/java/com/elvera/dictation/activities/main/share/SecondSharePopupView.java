/*
 * A popup with two buttons that share a coupon-help web page to WeChat, one to Moments and one to
 * a single chat. Each listener reads the stored user and builds the page URL, adding the student
 * id only when the user's token is not empty. The listener then sends the page through ShareHelper
 * and closes the popup. Title and text come from this popup's fields through static getters. A
 * third listener class sends the same URL as a plain link through ShareHelper.shareLink.
 */
package com.elvera.dictation.activities.main.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.User;

import com.elvera.dictation.util.storage.LocalDataHelper;
import com.elvera.dictation.util.ShareHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import razerdp.basepopup.BasePopupWindow;

public class SecondSharePopupView extends BasePopupWindow {

    public SecondSharePopupView(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }

    private Button momentButton;
    private Button friendButton;

    /**
     * A static accessor that takes the popup instance and returns that instance's title field.
     */
    public static String getShareTitle(SecondSharePopupView popup) {
        return popup.shareTitle;
    }

    private String shareTitle = "帮我助力，一起得我读你默VIP";

    public static String getShareContent(SecondSharePopupView popup) {
        return popup.shareContent;
    }

    private String shareContent = "我来读，你来默，老师家长不操心";

    /**
     * Inflates the layout and attaches one share listener to each button; the constructor calls
     * this once.
     */
    public View onCreateContentView() {
        View v = createPopupById(R.layout.popup_second_share_view);
        momentButton = v.findViewById(R.id.popup_share_we_chat_moment_button);
        friendButton = v.findViewById(R.id.popup_share_we_chat_button);
        momentButton.setOnClickListener(new MomentShareListener());
        friendButton.setOnClickListener(new FriendShareListener());
        return v;
    }

    public class MomentShareListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // With no context there is nothing to share from, so the click returns without sharing
            // or dismissing.
            if (getContext() == null) {
                return;
            }
            User user = LocalDataHelper.getUser(getContext());
            String shareUrl;
            // A non-empty token gives a URL ending in "?student_id=" plus the id, so id 42 gives
            // "...helpForCoupon?student_id=42"; an empty token gives the bare URL.
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?student_id=" + user.getStudentId();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            // WXSceneTimeline sends the page to WeChat Moments; the popup is dismissed right after
            // the share call.
            ShareHelper.shareWebPage(getContext(), getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this), SendMessageToWX.Req.WXSceneTimeline, shareUrl);
            dismiss();
        }
    }

    public class FriendShareListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());
            String shareUrl;
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?student_id=" + user.getStudentId();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            // Same as the Moments listener except for WXSceneSession, which sends the page to a
            // single chat.
            ShareHelper.shareWebPage(getContext(), getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this), SendMessageToWX.Req.WXSceneSession, shareUrl);
            dismiss();
        }
    }

    public class ShareHelpListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());
            String shareUrl;
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?student_id=" + user.getStudentId();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            // shareLink takes the URL before the title and content, unlike shareWebPage, which
            // takes the URL last after the scene.
            ShareHelper.shareLink(getContext(), shareUrl, getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this));
            dismiss();
        }
    }
}
