/*
 * Shows a web page whose address and optional title arrive as intent extras, in a WebView with
 * zoom, JavaScript and DOM storage turned on. Links to http or https stay inside the same WebView.
 * Any other scheme is handed to the system as a view intent so another app can open it.
 */
package com.elvera.dictation.activities.web_view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;

// 常用的WebView页面
public class NormalWebViewActivity extends BaseActivity {
    private WebView webView; // 网页

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_webview);

        webView = findViewById(R.id.normal_web_view);
        String url = getIntent().getStringExtra("url");
        if ("".equals(url)) finish();
        // A null or empty "title" extra leaves the top bar's title as the layout set it.
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.equals("")) setTitleText(title);
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        // Pinch zoom is allowed but the on-screen zoom buttons stay hidden. Pages opened from file
        // URLs may not read other file URLs or content from any other origin.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    // 拦截自定义URL链接
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // Handled by the other app, so this WebView does not load the scheme too.
                        return true;
                    } else {
                        webView.loadUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false;
                }
            }
        });
        webView.loadUrl(url);
    }
}
