/*
 * Shows a consent popup that must be answered: an outside tap cannot dismiss it, accepting stores
 * the authorized flag and closes it, and refusing finishes the hosting activity. Its text carries
 * three tappable spans, each of which opens a web view on a legal document. The title changes when
 * LocalDataHelper reports an updated privacy policy.
 */
package com.elvera.dictation.activities.main.popup;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;

import com.elvera.dictation.util.storage.LocalDataHelper;

import razerdp.basepopup.BasePopupWindow;

public class PopupAuthorization extends BasePopupWindow
{
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button denyButton;

    public PopupAuthorization(Context context)
    {
        super(context);
        // Argument false: a tap outside does not dismiss the consent popup.
        setOutSideDismiss(false);
        // The content view is built here instead of being left to the base class, so the text
        // views and buttons are bound by the time the constructor returns.
        setContentView(onCreateContentView());
    }

    public View onCreateContentView()
    {
        View view = createPopupById(R.layout.popup_authorization);
        titleView = view.findViewById(R.id.popup_authorization_title);
        contentView = view.findViewById(R.id.popup_authorization_content);

        if(LocalDataHelper.isPrivacyPolicyUpdated(getContext()))
        {
            titleView.setText("隐私政策更新");
        }
        else
        {
            titleView.setText("服务协议与隐私政策");
        }

        // The span offsets count UTF-16 chars in this exact string, so any edit to the text means
        // the three ranges below must be recomputed.
        SpannableString string = new SpannableString("感谢您的下载和使用, 我们非常重视您的个人信息和隐私保护，为了更好的保障您的权益，在使用产品前，请认真阅读用户协议、隐私政策、儿童隐私政策的全部内容，同意并接受全部条款后即可开始使用我们的产品和服务。");
        ClickableSpan spanUserAgreement = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                openUrl(PopupAuthorization.this, "https://www.dictation-service.example/appView/userAgreement");
            }
        };

        ClickableSpan spanPrivacy = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                openUrl(PopupAuthorization.this, "https://www.dictation-service.example/appView/privacy");
            }
        };

        ClickableSpan spanChildrenPrivacy = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                openUrl(PopupAuthorization.this, "https://www.dictation-service.example/appView/childrenPrivacy");
            }
        };

        // the ranges cover the three document names inside the text above
        string.setSpan(spanUserAgreement, 53, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(spanPrivacy, 58, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(spanChildrenPrivacy, 63, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(string);
        // Without LinkMovementMethod the ClickableSpans would be drawn, but taps on them would not
        // reach onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton = view.findViewById(R.id.popup_authorization_confirm);
        denyButton = view.findViewById(R.id.popup_authorization_deny);

        confirmButton.setOnClickListener(v -> onConfirmClicked(v));
        denyButton.setOnClickListener(v -> onDenyClicked(v));

        return view;
    }

    /**
     * MainActivity checks this stored flag in onCreate, so once it is set the popup is no longer
     * shown.
     */
    private void onConfirmClicked(View view)
    {
        LocalDataHelper.setAuthorized(getContext(), true);
        dismiss();
    }

    /**
     * getContext() here is the hosting activity; finishing it closes the screen without storing
     * consent, so MainActivity shows the popup again on its next create.
     */
    private void onDenyClicked(View view)
    {
        getContext().finish();
    }

    private void startWebView(String url)
    {
        Intent intent = new Intent(getContext(), NormalWebViewActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    /**
     * Static entry point that the spans' anonymous classes use to reach the private startWebView;
     * the url travels as the "url" extra.
     */
    public static void openUrl(PopupAuthorization popup, String url)
    {
        popup.startWebView(url);
    }
}
