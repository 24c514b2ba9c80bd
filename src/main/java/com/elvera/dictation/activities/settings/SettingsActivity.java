/*
 * Backs the settings screen: onCreate fills the version label and the cache size, and each public
 * method that takes a View is a click handler that opens a web page, checks for updates, clears
 * the cache, deletes the account or logs out. Network results come back through HttpRequest
 * callbacks and are handed to runOnUiThread or showToastOnUiThread before they touch views or
 * dialogs. Clearing the cache and deleting the account both wait for a confirming AlertDialog.
 * Logout and a successful deletion wipe stored user data through LocalDataHelper and then finish
 * the activity.
 */
package com.elvera.dictation.activities.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;
import com.elvera.dictation.bean.Empty;
import com.elvera.dictation.models.VersionModel;

import app.dictation.core.utils.CacheHelper;
import com.elvera.dictation.util.ShareHelper;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class SettingsActivity extends BaseActivity {
    /**
     * Cache size label; it is assigned in onCreate, so refreshCacheSize must not run before that.
     */
    private TextView cacheSizeText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        cacheSizeText = findViewById(R.id.settings_clean_cache_text);
        ((TextView)findViewById(R.id.settings_version_text)).setText(String.format("v%s", "1.1.29"));
        // Shows the size once when the screen opens; both buttons of the clear-cache dialog
        // refresh it again.
        refreshCacheSize();
    }

    private void refreshCacheSize() {
        // runOnUiThread runs the update at once when already on the main thread and posts it
        // otherwise, so this can be called from any thread.
        runOnUiThread(this::updateCacheSizeText);
    }

    private void updateCacheSizeText() {
        try {
            cacheSizeText.setText(CacheHelper.getCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
            cacheSizeText.setText("0Kb");
        }
    }

    /**
     * The three page handlers differ only in the address they pass to NormalWebViewActivity under
     * the "url" extra.
     */
    public void userAgreement(View view) {
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", "https://www.app-service.example/appView/userAgreement");
        startActivity(intent);
    }

    public void privacy(View view) {
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", "https://www.app-service.example/appView/privacy");
        startActivity(intent);
    }

    public void childPrivacy(View view) {
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", "https://www.app-service.example/appView/childrenPrivacy");
        startActivity(intent);
    }

    /**
     * Asks the server for the newest version number and compares it with this build's code. For
     * example, a reply of 35 passes 34 < 35 and offers the update dialog, while a reply of 34
     * shows the up-to-date toast; a failed request shows an error toast.
     */
    public void checkUpdate(View view) {
        new HttpRequest<VersionModel>(this, new ObjectResultCallback<VersionModel>() {
            @Override
            public void onSuccess(VersionModel result) {
                // 34 is the version code of this build
                if (34 < result.getNewstVersion()) {
                    // The dialog has to be built and shown on the UI thread, so it is posted
                    // there.
                    runOnUiThread(SettingsActivity.this::showUpdateDialog);
                } else{
                    SettingsActivity.this.showToastOnUiThread("当前版本已是最新版本");
                }
            }
            @Override
            public void onFailure(String message) {
                SettingsActivity.this.showToastOnUiThread("获取版本信息失败");
            }
        }).url("https://www.app-service.example/dictation/get_android_version").execute(VersionModel.class);
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("当前版本非最近版本，是否前往下载最新版本？")
                .setNegativeButton("下次再说", null)
                .setPositiveButton("前往下载", this::openAppMarket).show();
    }

    /**
     * The signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference; dialog and which are ignored.
     */
    private void openAppMarket(DialogInterface dialog, int which) {
        ShareHelper.openAppStore(this, "com.elvera.dictation");
    }

    public void clearCache(View view) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("是否清理缓存？")
                .setPositiveButton("确定", this::onClearCacheConfirmed)
                .setNegativeButton("取消", this::onClearCacheCancelled).show();
    }

    private void onClearCacheConfirmed(DialogInterface dialogInterface, int which) {
        // The size is read again after clearing so the label shows the space that was freed.
        CacheHelper.clearCache(this);
        refreshCacheSize();
    }

    private void onClearCacheCancelled(DialogInterface dialogInterface, int which) {
        // The label is refreshed even on cancel.
        refreshCacheSize();
    }

    /**
     * Deletion starts only from the positive button; the negative button has a null listener and
     * only dismisses.
     */
    public void deleteAccount(View view) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("账号注销，将清空账户内所有内容，包括帐户余额，确定要注销吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runAccountDeletion(SettingsActivity.this);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private static void runAccountDeletion(SettingsActivity activity) {
        activity.requestAccountDeletion();
    }

    /**
     * Sends a POST carrying the login token. On success the local data is cleared on the UI
     * thread; on failure a toast asks the user to check the network.
     */
    private void requestAccountDeletion() {
        HttpRequest<Empty> request = new HttpRequest<>(this, new ObjectResultCallback<Empty>() {
            @Override
            public void onSuccess(Empty result) {
                runOnUiThread(SettingsActivity.this::onAccountDeleted);
            }
            @Override
            public void onFailure(String message) {
                SettingsActivity.toastDeleteFailed(SettingsActivity.this, "注销账号失败，请检查网络");
            }
        });
        Map<String, Object> params = new HashMap<>();
        // params is empty, so the body is the JSON text "{}".
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.app-service.example/dictation/delete_account").post(body).withToken().execute(Empty.class);
    }

    private static void toastDeleteFailed(SettingsActivity activity, String message) {
        activity.showToastOnUiThread(message);
    }

    /**
     * Runs on the UI thread from the deletion success callback; the toast is shown before finish()
     * closes the screen.
     */
    private void onAccountDeleted() {
        LocalDataHelper.clearUserInfo(this);
        Toast.makeText(this, "注销账号成功。", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Logging out only clears local state: no request is sent, and the screen closes right away.
     */
    public void logout(View view) {
        LocalDataHelper.clearLoginState(this);
        LocalDataHelper.clearUserInfo(this);
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        finish();
    }
}
