/*
 * Drives the consent screen and the main screen under Robolectric against the stub server that
 * setUp starts, clicking views and checking which activity each click starts, what LocalDataHelper
 * stores and which popups appear. Most tests first store or leave out the consent flag, may sign a
 * fresh user in through signIn, then launch MainActivity through start, which returns the
 * controller for later lifecycle steps. Where a server answer is needed after a lifecycle change,
 * a test calls pause().resume() on the controller and then waitFor a stored state or a view.
 * openAddMenu and itemOf wrap two view patterns that several tests reuse.
 */
package com.elvera.dictation.main;

import dictation.stubserver.ServerHooks;
import static com.elvera.dictation.testing.TestSupport.find;
import static com.elvera.dictation.testing.TestSupport.shown;
import static com.elvera.dictation.testing.TestSupport.started;
import static com.elvera.dictation.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.authorization.AuthorizationActivity;
import com.elvera.dictation.activities.camera.RecordCameraActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.activities.history.HistoryActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.main.MainActivity;
import com.elvera.dictation.activities.membership.FreeMembershipActivity;
import com.elvera.dictation.activities.membership.MembershipActivity;
import com.elvera.dictation.activities.poetry.PoetryActivity;
import com.elvera.dictation.activities.record.RecordActivity;
import com.elvera.dictation.activities.record.RecordListActivity;
import com.elvera.dictation.activities.settings.SettingsActivity;
import com.elvera.dictation.activities.share.ShareProcessActivity;
import com.elvera.dictation.activities.teenager.TeenagerActivity;
import com.elvera.dictation.activities.upload.MineUploadActivity;
import com.elvera.dictation.activities.upload.UploadActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;
import com.elvera.dictation.activities.words.WordsActivity;
import com.elvera.dictation.models.OutsideClassModel;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.storage.LocalDataHelper;

import app.dictation.core.util.TimeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher's consent screen, the main screen and its two tabs (issue 7), against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest
    {
        /**
         * Counter behind signIn's phone numbers; being static, it is not reset by the new instance
         * JUnit creates for each test method, so later sign-ins in this class get new numbers.
         */
        private static int users = 0;
        private final Application app = RuntimeEnvironment.getApplication();

        @Before
        public void setUp()
            {
                // Runs before every test so the stub server is up before any activity sends a
                // request; TestSupport.server() also supplies the handle that ServerHooks.grantVip
                // takes later.
                TestSupport.server();
            }

        @Test
        public void launcherLinksOpenPagesAgreeStoresConsentDisagreeCloses()
            {
                AuthorizationActivity activity = TestSupport.start(AuthorizationActivity.class);
                TextView content = activity.findViewById(R.id.authorization_content_text);
                Spanned text = (Spanned) content.getText();
                // names and pages are parallel arrays that the loop pairs with the spans by index,
                // so the test relies on getSpans returning the three spans in this order.
                String[] names = {"用户协议", "隐私政策", "儿童隐私政策"};
                String[] pages = {"/appView/userAgreement", "/appView/privacy", "/appView/childrenPrivacy"};
                ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
                // Exactly three links: a missing or extra span fails here, before the loop indexes
                // the array.
                assertEquals(3, spans.length);
                for (int i = 0; i < 3; i++)
                    {
                        assertEquals(names[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
                        // The span is clicked directly with the TextView as its widget, as a tap
                        // on the link would do, and must start a web page whose url ends with the
                        // matching path.
                        spans[i].onClick(content);
                        assertTrue(started(NormalWebViewActivity.class).getStringExtra("url").endsWith(pages[i]));
                    }
                // Agreeing has to do three things: store the consent, start MainActivity and
                // finish the consent screen.
                activity.findViewById(R.id.authorization_agree).performClick();
                assertTrue(LocalDataHelper.isAuthorized(app));
                started(MainActivity.class);
                assertTrue(activity.isFinishing());

                // A second, fresh instance checks the other button: disagreeing finishes the
                // screen and starts nothing, so getNextStartedActivity stays null.
                AuthorizationActivity other = TestSupport.start(AuthorizationActivity.class);
                other.findViewById(R.id.authorization_disagree).performClick();
                assertTrue(other.isFinishing());
                assertNull(shadowOf(other).getNextStartedActivity());
            }

        @Test
        public void consentPopupWhenConsentMissingRefusingCloses()
            {
                // No consent is stored in this test, so MainActivity shows the consent popup
                // itself; denying finishes the activity and leaves the flag false.
                ActivityController<MainActivity> refused = start();
                shown(R.id.popup_authorization_deny).performClick();
                assertTrue(refused.get().isFinishing());
                assertFalse(LocalDataHelper.isAuthorized(app));
                // The refused activity is destroyed and its popup waited away, so shown() below
                // cannot pick up the old popup's buttons instead of the new one's.
                refused.pause().stop().destroy();
                waitFor(() -> find(R.id.popup_authorization_deny) == null);

                // A second launch with consent still missing shows the popup again; confirming
                // stores the flag and closes it.
                start();
                shown(R.id.popup_authorization_confirm).performClick();
                assertTrue(LocalDataHelper.isAuthorized(app));
                waitFor(() -> find(R.id.popup_authorization_confirm) == null);
            }

        @Test
        public void homeListsOpenTheirBooksAndMineTabHoldsUserAndEntries()
            {
                // Consent is stored up front so the consent popup does not cover the home screen.
                LocalDataHelper.setAuthorized(app, true);
                String mobile = signIn();
                MainActivity activity = start().get();
                // The list rows come from the server, so the test waits for the row text before
                // clicking; itemOf climbs from that text to the whole row, which is the view that
                // handles the click.
                waitFor(() -> find("古诗词") != null);
                itemOf(find("古诗词")).performClick();
                Intent poetry = started(PoetryActivity.class);
                assertEquals("古诗词", poetry.getStringExtra("title"));
                // The poetry row's model travels as a Serializable extra and must carry book id
                // 501.
                assertEquals(501, ((OutsideClassModel) poetry.getSerializableExtra("model")).getBookId());
                // The upgrade button switches the list to another set of rows; the test waits for
                // that row, whose model must hold three book parts.
                find(R.id.home_upgrade_button).performClick();
                waitFor(() -> find("小升初") != null);
                itemOf(find("小升初")).performClick();
                assertEquals(3, ((OutsideClassModel) started(TeenagerActivity.class).getSerializableExtra("model")).getBookPart().size());

                find(R.id.home_know_table).performClick();
                started(com.elvera.dictation.activities.chinese.ChineseActivity.class);
                // The words entry reads the last chosen book from local storage, so saving book 30
                // just before the click makes the Intent carry book_id 30; its type is expected to
                // be 2.
                LocalDataHelper.saveLastBook(app, 30, "一年级上册", "人民教育出版社");
                find(R.id.home_words_table).performClick();
                Intent words = started(WordsActivity.class);
                assertEquals(30, words.getIntExtra("book_id", -1));
                assertEquals(2, words.getIntExtra("type", -1));

                // The mine button switches the ViewPager to page 1, whose user name text must
                // contain the signed-in mobile.
                activity.findViewById(R.id.main_mine_button).performClick();
                ViewPager pager = activity.findViewById(R.id.main_view_pager);
                assertEquals(1, pager.getCurrentItem());
                assertTrue(((TextView) shown(R.id.mine_user_name)).getText().toString().contains(mobile));
                // entries and pages are parallel: clicking entries[i] must start pages[i].
                int[] entries = {R.id.mine_membership, R.id.mine_free_membership, R.id.mine_upload, R.id.mine_record, R.id.mine_history, R.id.mine_settings};
                Class<?>[] pages = {MembershipActivity.class, FreeMembershipActivity.class, MineUploadActivity.class, RecordListActivity.class, HistoryActivity.class, SettingsActivity.class};
                for (int i = 0; i < entries.length; i++)
                    {
                        find(entries[i]).performClick();
                        started(pages[i]);
                    }
                // Clearing the login state and switching tabs away and back makes the mine tab
                // show the logged-out text, which then opens LoginActivity when clicked.
                LocalDataHelper.clearLoginState(app);
                activity.findViewById(R.id.main_home_button).performClick();
                activity.findViewById(R.id.main_mine_button).performClick();
                waitFor(() -> "登录/注册".equals(((TextView) find(R.id.mine_user_name)).getText().toString()));
                find(R.id.mine_user_name).performClick();
                started(LoginActivity.class);
            }

        @Test
        public void expiringCouponsShownOnceADay()
            {
                LocalDataHelper.setAuthorized(app, true);
                TestSupport.login(app);
                // each day: its first launch shows the coupons, a second launch that day does not
                for (int day = 0; day < 2; day++)
                    {
                        start();
                        // The first launch of a day must show the popup with exactly this title,
                        // counting one coupon.
                        assertEquals("您有1张优惠券今日到期", ((TextView) shown(R.id.popup_today_coupon_title)).getText().toString());
                        find(R.id.popup_today_coupon_close).performClick();
                        waitFor(() -> find(R.id.popup_today_coupon_title) == null);

                        // A second launch on the same day must leave MainActivity's coupon popup
                        // unset, which getTodayCouponPopup reports as null.
                        MainActivity again = start().get();
                        assertNull(MainActivity.getTodayCouponPopup(again));
                        // the next day: the popup was last shown yesterday
                        String yesterday = TimeHelper.formatDate(System.currentTimeMillis() - 24 * 3600_000L, "yyyy-MM-dd");
                        // commit writes synchronously, so the next pass's launch reads yesterday's
                        // date and shows the popup again; 24 * 3600_000L is 86,400,000 ms, one day
                        // back.
                        app.getSharedPreferences("dictation_local_data", Context.MODE_PRIVATE).edit().putString("coupon_shown_day", yesterday).commit();
                    }
            }

        @Test
        public void vipStateRefreshedOnReturnAndLastCourseBannerReopensIt()
            {
                LocalDataHelper.setAuthorized(app, true);
                String mobile = signIn();
                // Both last courses are saved before launch; the English one has the later last
                // argument, 9 against 5, so the banner must show its title.
                LocalDataHelper.saveLastChineseCourse(app, 3001, "秋天", 0, 5L);
                LocalDataHelper.saveLastEnglishCourse(app, 9601, "Unit 1", 9L);
                ActivityController<MainActivity> controller = start();
                MainActivity activity = controller.get();
                assertEquals("Unit 1", ((TextView) activity.findViewById(R.id.last_click_course_title)).getText().toString());
                assertFalse(LocalDataHelper.isMember(app));
                // VIP is granted only on the server; the local member flag turns true after pause
                // and resume, which waitFor polls for.
                ServerHooks.grantVip(TestSupport.server(), mobile, 30);
                controller.pause().resume();
                waitFor(() -> LocalDataHelper.isMember(app));
                // The banner button reopens the shown course: DictationActivity gets course id
                // 9601 and language english.
                activity.findViewById(R.id.last_click_course_button).performClick();
                Intent dictation = started(DictationActivity.class);
                assertEquals(9601, dictation.getIntExtra("course_id", -1));
                assertEquals("english", dictation.getStringExtra("language"));
            }

        @Test
        public void lastCourseIsTheLatestReadChineseOnATie()
            {
                LocalDataHelper.setAuthorized(app, true);
                signIn();
                ActivityController<MainActivity> controller = start();
                View banner = controller.get().findViewById(R.id.fragment_last_click_course_container);
                TextView title = controller.get().findViewById(R.id.last_click_course_title);
                // Nothing is saved yet, so the banner starts hidden; the saves below must make it
                // visible.
                assertEquals(View.GONE, banner.getVisibility());
                // Each save is followed by pause and resume, after which the title must be
                // updated. Traced: English at 7 shows Unit 1; Chinese also at 7 ties and wins;
                // English at 8 is later and shows Unit 2.
                LocalDataHelper.saveLastEnglishCourse(app, 9601, "Unit 1", 7L);
                controller.pause().resume();
                assertEquals("Unit 1", title.getText().toString());
                LocalDataHelper.saveLastChineseCourse(app, 3001, "秋天", 0, 7L);
                controller.pause().resume();
                assertEquals("秋天", title.getText().toString());
                LocalDataHelper.saveLastEnglishCourse(app, 9602, "Unit 2", 8L);
                controller.pause().resume();
                assertEquals("Unit 2", title.getText().toString());
                assertEquals(View.VISIBLE, banner.getVisibility());
            }

        @Test
        public void addMenuNeedsLoginThenMembershipTutorialNeitherAndOpensEachPath()
            {
                LocalDataHelper.setAuthorized(app, true);
                // No one is signed in yet, so the tutorial entry opens its page without login
                // while create course leads to LoginActivity.
                ActivityController<MainActivity> controller = start();
                MainActivity activity = controller.get();
                openAddMenu(activity);
                find(R.id.popup_bottom_tutorial_tv).performClick();
                assertTrue(started(NormalWebViewActivity.class).getStringExtra("url").endsWith("/appView/chooseWordsCourse"));

                openAddMenu(activity);
                find(R.id.popup_bottom_create_course).performClick();
                started(LoginActivity.class);
                // Signed in without VIP, create audio only shows a dialog and starts nothing until
                // its positive button closes the menu and opens MembershipActivity.
                String mobile = signIn();
                find(R.id.popup_bottom_create_audio).performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> find(R.id.popup_bottom_create_course) == null);
                started(MembershipActivity.class);

                // Once the member flag is true, each create button opens its own page, buttons[i]
                // starting pages[i], with the menu reopened on every pass.
                ServerHooks.grantVip(TestSupport.server(), mobile, 30);
                controller.pause().resume();
                waitFor(() -> LocalDataHelper.isMember(app));
                int[] buttons = {R.id.popup_bottom_create_course, R.id.popup_bottom_create_audio, R.id.popup_bottom_create_pen};
                Class<?>[] pages = {UploadActivity.class, RecordActivity.class, RecordCameraActivity.class};
                for (int i = 0; i < buttons.length; i++)
                    {
                        openAddMenu(activity);
                        find(buttons[i]).performClick();
                        started(pages[i]);
                    }
            }

        @Test
        public void shareForCouponsThenProgressPopupOnReturn()
            {
                LocalDataHelper.setAuthorized(app, true);
                signIn();
                ActivityController<MainActivity> controller = start();
                MainActivity activity = controller.get();
                // Sharing from the share popup marks a coupon as pending on the activity; pause
                // then resume must clear that flag and show the progress popup, whose confirm
                // opens ShareProcessActivity.
                find(R.id.home_share_coupon).performClick();
                shown(R.id.popup_share_we_chat_button).performClick();
                assertTrue(activity.isCouponPending());
                controller.pause().resume();
                waitFor(() -> find(R.id.popup_process_confirm) != null);
                assertFalse(activity.isCouponPending());
                find(R.id.popup_process_confirm).performClick();
                started(ShareProcessActivity.class);
            }

        @Test
        public void sevenDayVipGiftIsClaimedOnceAndShownOnTheMineTab()
            {
                LocalDataHelper.setAuthorized(app, true);
                signIn();
                MainActivity activity = start().get();
                // Claiming the gift stores membership locally; the gift dialog's positive button
                // then moves the pager to the mine tab, whose VIP state text must start with 会员至.
                find(R.id.home_free_vip).performClick();
                // the loading dialog comes first: wait for the gift's dialog
                waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
                assertTrue(LocalDataHelper.isMember(app));
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem() == 1);
                assertTrue(((TextView) shown(R.id.mine_vip_state)).getText().toString().startsWith("会员至"));
            }

        /** Signs a new user in through LoginActivity; returns the mobile. */
        private String signIn()
            {
                // The fixed seven digits plus the counter zero-padded to four give eleven digits,
                // so the first call yields 13907070001; past 9999 the number would grow longer.
                String mobile = "1390707" + String.format("%04d", ++users);
                TestSupport.signIn(mobile);
                return mobile;
            }

        private static ActivityController<MainActivity> start()
            {
                // setup() runs create, start and resume; waitFor gets a condition that already
                // holds, so only what waitFor does before checking takes effect.
                ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
                waitFor(() -> true);
                return controller;
            }

        private static void openAddMenu(MainActivity activity)
            {
                // A menu left open from an earlier pass must be gone first, or shown() below could
                // match its buttons rather than the newly opened menu's.
                waitFor(() -> find(R.id.popup_bottom_create_course) == null);
                activity.findViewById(R.id.main_add_button).performClick();
                // shown requires the menu to be on screen before the caller clicks in it.
                shown(R.id.popup_bottom_create_course);
            }

        private static View itemOf(View view)
            {
                // Precondition: the view lies inside a RecyclerView; the loop climbs until the
                // parent is the list and returns that child, the row itself.
                while (!(view.getParent() instanceof RecyclerView))
                    view = (View) view.getParent();
                return view;
            }
    }
