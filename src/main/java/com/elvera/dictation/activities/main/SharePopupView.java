/*
 * Shows a share popup with three buttons, each of which builds the same share link from the
 * current user and passes it, with the shared title and description, to ShareUtils.
 * onCreateContentView inflates the layout and attaches one listener per button. The listeners
 * differ only in which ShareUtils call they make and the platform code they pass. The two public
 * text fields are read at click time, so changing them after the popup is built changes what later
 * shares send.
 */
package com.elvera.dictation.activities.main;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.User;

import lib.shared.core.utils.ShareUtils;
import lib.shared.core.utils.user.UserUtils;

import razerdp.basepopup.BasePopupWindow;

public class SharePopupView extends BasePopupWindow {

    public String shareTitle = "送你免费会员，快来体验一下吧";
    public String shareDescription = "学霸都在用的默写小助手";

    /**
     * Assigned in onCreateContentView and null until the popup library calls it.
     */
    public Button momentButton;
    public Button weChatButton;
    public Button qqButton;

    public SharePopupView(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_share_view);
        momentButton = view.findViewById(R.id.popup_share_we_chat_moment_button);
        weChatButton = view.findViewById(R.id.popup_share_we_chat_button);
        qqButton = view.findViewById(R.id.popup_share_qq_button);

        momentButton.setOnClickListener(new MomentClickListener());
        weChatButton.setOnClickListener(new WeChatClickListener());
        qqButton.setOnClickListener(new QqClickListener());

        return view;
    }

    /**
     * Shares through ShareUtils.shareToPlatform with platform code 1. The link gets a student_id
     * query parameter only when the current user's token is not the empty string; for example,
     * student id 42 appends ?student_id=42 to the base link.
     */
    public class MomentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no context there is nothing to read the user from or share with, so the click
            // does nothing.
            if (getContext() == null) {
                return;
            }

            User user = UserUtils.getCurrentUser(getContext());
            String url = "https://www.app-server.example/appView/shareVip";
            if (!user.getToken().equals("")) {
                url = url.concat("?student_id=" + user.getStudentId());
            }

            ShareUtils.shareToPlatform(getContext(), shareTitle, shareDescription, 1, url);
        }
    }

    /**
     * Builds the link by the same rule as MomentClickListener but passes platform code 0 to
     * shareToPlatform.
     */
    public class WeChatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }

            User user = UserUtils.getCurrentUser(getContext());
            String url = "https://www.app-server.example/appView/shareVip";
            if (!user.getToken().equals("")) {
                url = url.concat("?student_id=" + user.getStudentId());
            }
            ShareUtils.shareToPlatform(getContext(), shareTitle, shareDescription, 0, url);
        }
    }

    /**
     * Builds the link by the same rule but shares through ShareUtils.shareWebPage, whose arguments
     * put the link before the title and description.
     */
    public class QqClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                return;
            }

            User user = UserUtils.getCurrentUser(getContext());
            String url = "https://www.app-server.example/appView/shareVip";
            if (!user.getToken().equals("")) {
                url = url.concat("?student_id=" + user.getStudentId());
            }
            ShareUtils.shareWebPage(getContext(), url, shareTitle, shareDescription);
        }
    }
}
