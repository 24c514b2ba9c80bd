/*
 * A share popup like SecondSharePopupView, with an extra empty area that closes it when tapped.
 * Each share listener first builds the coupon-help URL, adding the student id when the stored
 * user's token is not empty. The listener then shares through ShareHelper and sets couponPending
 * on MainActivity before dismissing. Because the popup's context is cast to MainActivity, the
 * popup must be created with a MainActivity context, or each share click throws ClassCastException
 * after the share is sent. The moment and friend listeners use shareWebPage, and the help listener
 * uses shareLink.
 */
package com.elvera.dictation.activities.main.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.main.MainActivity;
import com.elvera.dictation.bean.User;

import com.elvera.dictation.util.storage.LocalDataHelper;
import com.elvera.dictation.util.ShareHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import razerdp.basepopup.BasePopupWindow;

public class SharePopupView extends BasePopupWindow {

    public SharePopupView(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }
    private Button momentButton;
    private Button friendButton;

    public static String getShareTitle(SharePopupView popup) {
        return popup.shareTitle;
    }

    private String shareTitle = "帮我助力，一起得我读你默VIP";

    public static String getShareContent(SharePopupView popup) {
        return popup.shareContent;
    }

    private String shareContent = "我来读，你来默，老师家长不操心";

    /**
     * Bound to the popup_share_empty view, so tapping that area closes the popup without sharing.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Inflates the layout and wires the close area and both share buttons; the constructor calls
     * this once.
     */
    public View onCreateContentView() {
        View v = createPopupById(R.layout.popup_share_view);
        v.findViewById(R.id.popup_share_empty)
                .setOnClickListener(this::onCloseClick);
        momentButton = v.findViewById(R.id.popup_share_we_chat_moment_button);
        friendButton = v.findViewById(R.id.popup_share_we_chat_button);
        momentButton.setOnClickListener(new SharePopupMomentListener());
        friendButton.setOnClickListener(new SharePopupFriendListener());
        return v;
    }

    public class SharePopupMomentListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Returns before the MainActivity cast when there is no context, so the pending flag
            // is left unchanged.
            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());
            String shareUrl;
            // For a user with student id 7 and any non-empty token, the URL becomes
            // "...helpForCoupon?student_id=7"; an empty token leaves the query off.
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?student_id=" + user.getStudentId();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            // Moments share; the pending-coupon flag is set on MainActivity only after the share
            // call returns and before dismiss.
            ShareHelper.shareWebPage(getContext(), getShareTitle(SharePopupView.this),
                    getShareContent(SharePopupView.this), SendMessageToWX.Req.WXSceneTimeline, shareUrl);
            ((MainActivity)getContext()).setCouponPending(true);
            dismiss();
        }
    }

    public class SharePopupFriendListener implements View.OnClickListener {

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
            // Chat share through WXSceneSession, followed by the same MainActivity cast and
            // pending flag as the Moments listener.
            ShareHelper.shareWebPage(getContext(), getShareTitle(SharePopupView.this),
                    getShareContent(SharePopupView.this), SendMessageToWX.Req.WXSceneSession, shareUrl);
            ((MainActivity)getContext()).setCouponPending(true);
            dismiss();
        }
    }

    public class SharePopupHelpListener implements View.OnClickListener {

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
            // Sends the URL as a link instead of a WeChat web-page message, but still sets the
            // pending flag and dismisses.
            ShareHelper.shareLink(getContext(), shareUrl, getShareTitle(SharePopupView.this),
                    getShareContent(SharePopupView.this));
            ((MainActivity)getContext()).setCouponPending(true);
            dismiss();
        }
    }
}
