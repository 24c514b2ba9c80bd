/*
 * Drives the account screens under Robolectric against a stub server. The tests cover the login
 * gate, the membership prompt, redeeming a free membership code, the settings actions, deleting
 * the account, the plain web page screen and opening a history record. TestSupport signs users in
 * and starts screens, and each test reads the signed-in user back through LocalDataHelper.
 * ServerHooks changes what the server holds before a screen asks for it. Several steps answer
 * asynchronously, so the tests wait on a condition with TestSupport.waitFor before asserting.
 */
package com.elvera.dictation.account;

import dictation.stubserver.ServerHooks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.history.HistoryActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.membership.FreeMembershipActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.activities.settings.SettingsActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;
import com.elvera.dictation.bean.User;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.storage.LocalDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest
    {
        @Test
        public void loginGateSignsInAndReturns()
            {
                SettingsActivity settings = TestSupport.start(SettingsActivity.class);
                // logged out: the gates send to login, and no membership prompt comes first
                assertTrue(settings.checkMembership());
                assertNull(Ui.dialog());
                // The gate started the login screen; signing in then stores a user with this
                // mobile and a token.
                TestSupport.started(LoginActivity.class);
                TestSupport.signIn("13900000001");
                User user = LocalDataHelper.getUser(settings);
                assertEquals("13900000001", user.getMobile());
                assertFalse(user.getToken().isEmpty());
                // checkLoggedIn uses the same sense as checkMembership: false means the caller may
                // go on.
                assertFalse(settings.checkLoggedIn());
            }

        @Test
        public void membershipGatePromptsUntilMember()
            {
                TestSupport.signIn("13900000002");
                SettingsActivity settings = TestSupport.start(SettingsActivity.class);
                // Once signed in but not a member, the user meets a gate that shows a prompt, and
                // the prompt's positive button opens the membership screen.
                assertTrue(settings.checkMembership());
                Ui.press(AlertDialog.BUTTON_POSITIVE);
                TestSupport.started(MembershipActivity.class);
                ServerHooks.grantVip(TestSupport.server(), "13900000002", 30);
                // Signing in again replaces the stored user after the server-side grant, and the
                // gate then passes without starting any screen.
                TestSupport.signIn("13900000002");
                assertFalse(settings.checkMembership());
                assertNull(shadowOf(settings).getNextStartedActivity());
            }

        @Test
        public void freeMembershipRedeemsACode()
            {
                TestSupport.signIn("13900000003");
                FreeMembershipActivity free = TestSupport.start(FreeMembershipActivity.class);
                // Confirming with an empty code only shows a toast asking for one.
                free.findViewById(R.id.free_membership_confirm_coupon).performClick();
                assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
                ServerHooks.addRedeemCode(TestSupport.server(), "FREE-30", 30);
                ((EditText) free.findViewById(R.id.free_membership_input_view)).setText("FREE-30");
                free.findViewById(R.id.free_membership_confirm_coupon).performClick();
                // Redeeming goes through the server, so the test waits for the result dialog
                // before reading its message.
                TestSupport.waitFor(() -> Ui.dialog() != null);
                assertEquals("领取会员成功，欢迎使用我读你默", shadowOf(Ui.dialog()).getMessage().toString());
                // The copy button puts a fixed contact string on the clipboard.
                free.findViewById(R.id.free_membership_clip).performClick();
                ClipboardManager clipboard = (ClipboardManager) free.getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals("support_contact01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }

        @Test
        public void settingsShowsVersionClearsCacheAndChecksUpdate() throws Exception
            {
                Context context = RuntimeEnvironment.getApplication();
                // Writes 4096 bytes into the cache folder so the size line has a known value: 4096
                // / 1024 gives the expected 4.0Kb.
                try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "cached")))
                    {
                        out.write(new byte[4096]);
                    }
                TestSupport.signIn("13900000004");
                SettingsActivity settings = TestSupport.start(SettingsActivity.class);
                assertEquals("v1.1.29", TestSupport.text(settings, R.id.settings_version_text));
                assertEquals("4.0Kb", TestSupport.text(settings, R.id.settings_clean_cache_text));
                settings.findViewById(R.id.settings_clear_cache).performClick();
                // Clearing waits for the positive button of a confirm dialog; afterwards the size
                // reads 0.0Kb.
                Ui.press(AlertDialog.BUTTON_POSITIVE);
                assertEquals("0.0Kb", TestSupport.text(settings, R.id.settings_clean_cache_text));
                settings.findViewById(R.id.settings_privacy).performClick();
                Intent page = TestSupport.started(NormalWebViewActivity.class);
                assertTrue(page.getStringExtra("url").endsWith("/appView/privacy"));
                // the server answers version 34: this build is the newest
                settings.findViewById(R.id.settings_check_update).performClick();
                TestSupport.waitFor(() -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
                // Logging out finishes the screen and leaves the stored token as an empty string.
                settings.findViewById(R.id.settings_logout).performClick();
                assertTrue(settings.isFinishing());
                assertEquals("", LocalDataHelper.getUser(settings).getToken());
            }

        @Test
        public void deleteAccountClearsTheUser()
            {
                TestSupport.signIn("13900000005");
                SettingsActivity settings = TestSupport.start(SettingsActivity.class);
                settings.findViewById(R.id.settings_delete_account).performClick();
                // Deletion is confirmed in a dialog and answered by the server, so the test waits
                // for the screen to finish before checking the toast and the cleared mobile.
                Ui.press(AlertDialog.BUTTON_POSITIVE);
                TestSupport.waitFor(settings::isFinishing);
                assertEquals("注销账号成功。", ShadowToast.getTextOfLatestToast());
                assertEquals("", LocalDataHelper.getUser(settings).getMobile());
            }

        @Test
        public void webViewLoadsTheGivenPage()
            {
                // The page is started directly with url and title extras, the only inputs this
                // screen is checked against.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class)
                        .putExtra("url", "https://www.app-service.example/appView/privacy").putExtra("title", "隐私政策");
                NormalWebViewActivity page = TestSupport.start(NormalWebViewActivity.class, intent);
                assertEquals("隐私政策", TestSupport.text(page, R.id.normal_top_bar_title));
                WebView web = page.findViewById(R.id.normal_web_view);
                assertEquals("https://www.app-service.example/appView/privacy", shadowOf(web).getLastLoadedUrl());
                // another app's scheme is handed to that app, and the page does not load it as well
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
                assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
            }

        @Test
        public void historyListOpensARecord() throws Exception
            {
                TestSupport.signIn("13900000006");
                // The record is posted straight to the server with the signed-in user's token, so
                // the history screen has one row to open.
                String token = LocalDataHelper.getUser(RuntimeEnvironment.getApplication()).getToken();
                FormBody form = new FormBody.Builder().add("text_id", "3001").add("image",
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==").build();
                // The response is only closed, which releases the connection; its content is not
                // checked.
                new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().origin() + "/dictation/v2/upload_history_v3")
                        .header("token", token).post(form).build()).execute().close();
                HistoryActivity history = TestSupport.start(HistoryActivity.class);
                RecyclerView list = Ui.laidOut(history.findViewById(R.id.history_list_view), 1);
                list.getChildAt(0).performClick();
                View overlay = history.findViewById(R.id.history_item_layout);
                // Tapping the row loads the record, so the test waits for the overlay to appear.
                TestSupport.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
                RecyclerView items = history.findViewById(R.id.history_item_list_view);
                // The detail list must hold more than one item, so it shows more than a lone row.
                assertTrue(items.getAdapter().getItemCount() > 1);
                history.findViewById(R.id.history_item_close).performClick();
                assertEquals(View.GONE, overlay.getVisibility());
            }
    }
