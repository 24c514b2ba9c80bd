/*
 * Shows a consent notice in which three fixed character ranges are links to the user agreement,
 * privacy and children's privacy pages, each opened in NormalWebViewActivity with the page address
 * in the "url" extra. agree stores the authorized flag through LocalDataHelper, starts
 * MainActivity and closes this screen. disagree only closes it.
 */
package com.elvera.dictation.activities.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.main.MainActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;

import com.elvera.dictation.util.storage.LocalDataHelper;

public class AuthorizationActivity extends BaseActivity
    {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_authorization);
                TextView authorizationTextView = findViewById(R.id.authorization_content_text);
                String text = "感谢您的下载和使用, 我们非常重视您的个人信息和隐私保护，为了更好的保障您的权益，在使用产品前，请认真阅读用户协议、隐私政策、儿童隐私政策的全部内容，同意并接受全部条款后即可开始使用我们的产品和服务。";
                SpannableString spannableString = new SpannableString(text);
                ClickableSpan userAgreementSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget)
                        {
                            openWebView(AuthorizationActivity.this, "https://www.dictation-app.example/appView/userAgreement");
                        }
                };
                ClickableSpan privacySpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget)
                        {
                            openWebView(AuthorizationActivity.this, "https://www.dictation-app.example/appView/privacy");
                        }
                };
                ClickableSpan childrenPrivacySpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget)
                        {
                            openWebView(AuthorizationActivity.this, "https://www.dictation-app.example/appView/childrenPrivacy");
                        }
                };
                // Offsets are fixed character indices into text with an exclusive end, so 53 to 57
                // covers four characters; any change to the sentence means recounting all three
                // ranges.
                spannableString.setSpan(userAgreementSpan, 53, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacySpan, 58, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(childrenPrivacySpan, 63, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                authorizationTextView.setText(spannableString);
                // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans, so
                // the links would not respond.
                authorizationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        /**
         * Static entry point for the anonymous spans; it only forwards the URL to startWebView on
         * the given activity.
         */
        public static void openWebView(AuthorizationActivity activity, String url)
            {
                activity.startWebView(url);
            }

        private void startWebView(String url)
            {
                Intent intent = new Intent(this, NormalWebViewActivity.class);
                intent.putExtra("url", url);
                this.startActivity(intent);
            }

        public void agree(View view)
            {
                // The flag is stored before MainActivity starts, and finish removes this screen so
                // Back from the main screen does not return to it.
                LocalDataHelper.setAuthorized(this, true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        
        public void disagree(View view)
            {
                // Closes without writing the authorized flag, so its stored value is left as it
                // was.
                finish();
            }
    }
