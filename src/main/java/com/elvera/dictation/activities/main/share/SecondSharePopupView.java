package com.elvera.dictation.activities.main.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.User;

import base.dictation.support.util.storage.LocalDataHelper;
import base.dictation.support.util.ShareHelper;

import razerdp.basepopup.BasePopupWindow;

public class SecondSharePopupView extends BasePopupWindow {

    public SecondSharePopupView(Context context) {
        super(context);
    }

    private Button momentButton;
    private Button friendButton;

    public static String getShareTitle(SecondSharePopupView thiz) {
        return thiz.shareTitle;
    }

    private String shareTitle = "帮我助力，一起得我读你默VIP";

    public static String getShareContent(SecondSharePopupView thiz) {
        return thiz.shareContent;
    }

    private String shareContent = "我来读，你来默，老师家长不操心";

    @Override
    public View c0() {
        View v = d(R.layout.popup_second_share_view);
        momentButton = v.findViewById(R.id.popup_share_we_chat_moment_button);
        friendButton = v.findViewById(R.id.popup_share_we_chat_button);
        momentButton.setOnClickListener(new MomentShareListener());
        friendButton.setOnClickListener(new FriendShareListener());
        return v;
    }

    public class MomentShareListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (p() == null) {
                return;
            }
            User user = LocalDataHelper.getUser(p());
            String shareUrl;
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?token=" + user.getToken();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            ShareHelper.shareWebPage(p(), getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this), 1, shareUrl);
            f();
        }
    }

    public class FriendShareListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (p() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(p());
            String shareUrl;
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?token=" + user.getToken();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            ShareHelper.shareWebPage(p(), getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this), 0, shareUrl);
            f();
        }
    }

    public class ShareHelpListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (p() == null) {
                return;
            }

            User user = LocalDataHelper.getUser(p());
            String shareUrl;
            if (!user.getToken().equals("")) {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon?token=" + user.getToken();
            } else {
                shareUrl = "https://www.dictation-app.example/appView/helpForCoupon";
            }
            ShareHelper.shareLink(p(), shareUrl, getShareTitle(SecondSharePopupView.this),
                    getShareContent(SecondSharePopupView.this));
            f();
        }
    }
}
