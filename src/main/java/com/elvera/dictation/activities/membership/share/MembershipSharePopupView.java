/*
 * Shows a share sheet whose buttons send a coupon-help web page through ShareHelper: the Moments
 * button uses the WeChat timeline scene and the chat button uses the session scene. Each click
 * reads the stored user and appends the student id to the page link when the user has a token. It
 * then shares with the fixed title and content, marks the host activity's process as pending, and
 * closes the popup. The host context is cast to MembershipActivity, so the clicks work only when
 * the popup was created with that activity as its context.
 */
package com.elvera.dictation.activities.membership.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.bean.User;

import com.elvera.dictation.util.ShareHelper;
import com.elvera.dictation.util.storage.LocalDataHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import razerdp.basepopup.BasePopupWindow;

public class MembershipSharePopupView extends BasePopupWindow {

    private Button momentButton;
    private Button weChatButton;
    private String shareTitle = "帮我助力，一起得听写VIP";
    private String shareContent = "我来读，你来默，老师家长不操心";

    public MembershipSharePopupView(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_share_view);
        momentButton = view.findViewById(R.id.popup_share_we_chat_moment_button);
        weChatButton = view.findViewById(R.id.popup_share_we_chat_button);

        momentButton.setOnClickListener(new MomentShareClickListener());
        weChatButton.setOnClickListener(new WeChatShareClickListener());

        return view;
    }

    // listeners

    public class MomentShareClickListener implements View.OnClickListener {

        private MomentShareClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Returning early skips the share, the pending flag and the dismiss alike.
            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());

            String url = "https://www.dictation.example/appView/helpForCoupon";
            // A user with token "abc" and student id 42 gets "?student_id=42" appended, while an
            // empty token leaves the link without a query.
            if (!user.getToken().equals("")) {
                url += "?student_id=" + user.getStudentId();
            }

            ShareHelper.shareWebPage(getContext(), shareTitle, shareContent, SendMessageToWX.Req.WXSceneTimeline, url);

            ((MembershipActivity) getContext()).setProcessPending(true);

            dismiss();
        }
    }

    public class WeChatShareClickListener implements View.OnClickListener {

        private WeChatShareClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());

            String url = "https://www.dictation.example/appView/helpForCoupon";
            if (!user.getToken().equals("")) {
                url += "?student_id=" + user.getStudentId();
            }

            // WXSceneSession sends the page into a chat instead of the timeline; the rest of the
            // click matches the Moments button.
            ShareHelper.shareWebPage(getContext(), shareTitle, shareContent, SendMessageToWX.Req.WXSceneSession, url);

            ((MembershipActivity) getContext()).setProcessPending(true);

            dismiss();
        }
    }

    public class ShareLinkClickListener implements View.OnClickListener {

        private ShareLinkClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (getContext() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(getContext());

            String url = "https://www.dictation.example/appView/helpForCoupon";
            if (!user.getToken().equals("")) {
                url += "?student_id=" + user.getStudentId();
            }

            // Uses ShareHelper.shareLink, which takes the link first and no WeChat scene, unlike
            // shareWebPage.
            ShareHelper.shareLink(getContext(), url, shareTitle, shareContent);

            ((MembershipActivity) getContext()).setProcessPending(true);

            dismiss();
        }
    }
}
