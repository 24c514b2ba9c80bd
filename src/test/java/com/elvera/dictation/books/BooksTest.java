/*
 * Opens each book screen as the app starts it, with the extras or saved choices it expects, and
 * checks what the stub server's data produces: titles, unit tabs, the selected row for a saved
 * last lesson, and book choices that LocalDataHelper keeps for the next start. Where it matters,
 * tapping a lesson is checked twice: signed out it opens only LoginActivity, and after member() it
 * opens DictationActivity with the course id and the language or type. The helpers book() and
 * item() build outside-class models and find the clickable row around a text.
 */
package com.elvera.dictation.books;

import dictation.stubserver.ServerHooks;
import static com.elvera.dictation.testing.TestSupport.click;
import static com.elvera.dictation.testing.TestSupport.find;
import static com.elvera.dictation.testing.TestSupport.start;
import static com.elvera.dictation.testing.TestSupport.started;
import static com.elvera.dictation.testing.TestSupport.text;
import static com.elvera.dictation.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.chinese.ChineseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.activities.english.EnglishActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.poetry.PoetryActivity;
import com.elvera.dictation.activities.teenager.TeenagerActivity;
import com.elvera.dictation.activities.words.WordsActivity;
import com.elvera.dictation.models.OutsideClassModel;
import com.elvera.dictation.models.OutsideClassPartModel;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.storage.LocalDataHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Textbooks and outside-class books (issue 6), each screen started as the app starts it, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest
    {
        private final Application app = RuntimeEnvironment.getApplication();

        @Before
        public void setUp()
            {
                // Runs before each test; the poetry test changes the server property and calls it
                // again at its end.
                TestSupport.server();
            }

        @Test
        public void chineseBookShowsUnitsAsTabsAndMarksTheLastReadLesson()
            {
                // Saves lesson 3002 as the last Chinese lesson before the screen starts, so its
                // row must come up selected and another lesson's row must not.
                LocalDataHelper.saveLastChineseCourse(app, 3002, "小小的船", 0, 1L);
                ChineseActivity activity = start(ChineseActivity.class);
                waitFor(50, () -> find("小小的船") != null);
                assertEquals("一年级上册", text(activity, R.id.chinese_book_title));
                TabLayout tabs = activity.findViewById(R.id.chinese_book_scroll_title);
                assertEquals(2, tabs.getTabCount());
                assertEquals("第二单元", tabs.getTabAt(1).getText().toString());
                assertTrue(item("小小的船").isSelected());
                assertFalse(item("秋天").isSelected());
                // The wait for 江南 checks that selecting the second tab loads that unit's lessons.
                tabs.getTabAt(1).select();
                waitFor(50, () -> find("江南") != null);
            }

        @Test
        public void chineseBookIsChosenByPublisherAndKept()
            {
                ChineseActivity activity = start(ChineseActivity.class);
                waitFor(50, () -> "一年级上册".equals(text(activity, R.id.chinese_book_title)));
                click(activity, R.id.chinese_book_choose);
                waitFor(50, () -> find("一年级下册") != null);
                // Confirming before any book is picked is refused with a toast, and the sheet
                // stays usable for the picks below.
                click(find(R.id.bottom_sheet_confirmed_button));
                assertEquals("请选择课本", ShadowToast.getTextOfLatestToast());
                // Choosing another publisher reloads the grade list; the wait for 二年级上册 shows that
                // the new list arrived.
                click(item("江苏教育出版社"));
                waitFor(50, () -> find("二年级上册") != null);
                click(item("二年级上册"));
                click(find(R.id.bottom_sheet_confirmed_button));
                waitFor(50, () -> "二年级上册".equals(text(activity, R.id.chinese_book_title)));
                // The choice is stored, so the fresh ChineseActivity below must open on 二年级上册 and
                // not on the first-grade default.
                assertEquals(32, LocalDataHelper.getLastBook(app).getId());

                ChineseActivity again = start(ChineseActivity.class);
                waitFor(50, () -> "二年级上册".equals(text(again, R.id.chinese_book_title)));
            }

        @Test
        public void lessonOpensDictationOnlyForAMember()
            {
                start(ChineseActivity.class);
                waitFor(50, () -> find("秋天") != null);
                click(item("秋天"));
                // Signed out, the tap opens only LoginActivity: the next started activity after it
                // is null, so no dictation was started as well.
                started(LoginActivity.class);
                assertNull(shadowOf(app).getNextStartedActivity());

                // After member() the same row opens the dictation for course 3001 in Chinese.
                member();
                click(item("秋天"));
                Intent intent = started(DictationActivity.class);
                assertEquals(3001, intent.getIntExtra("course_id", 0));
                assertEquals("chinese", intent.getStringExtra("language"));
            }

        @Test
        public void englishBookIsShownChosenByGradeAndOpensDictation()
            {
                // As with the Chinese book, saving the last English lesson makes its row selected
                // when the screen starts.
                LocalDataHelper.saveLastEnglishCourse(app, 9602, "Unit 2 Colours", 1L);
                EnglishActivity activity = start(EnglishActivity.class);
                waitFor(50, () -> find("Unit 2 Colours") != null);
                assertEquals("三年级上册", text(activity, R.id.english_book_title));
                assertTrue(item("Unit 2 Colours").isSelected());

                click(activity, R.id.english_book_choose);
                waitFor(50, () -> find("三年级下册") != null);
                // Switching to the junior course list comes first; only then can a seventh-grade
                // book be picked.
                click(find(R.id.bottom_english_junior_course));
                waitFor(50, () -> find("七年级上册") != null);
                click(item("七年级上册"));
                click(find(R.id.bottom_english_confirmed_button));
                waitFor(50, () -> find("Module 1 My classmates") != null);
                // The English screen keeps its choice through getSelectedBook and not getLastBook
                // as the Chinese screen does; the restart below reads it back.
                assertEquals(98, LocalDataHelper.getSelectedBook(app).getId());
                EnglishActivity again = start(EnglishActivity.class);
                waitFor(50, () -> "七年级上册".equals(text(again, R.id.english_book_title)));

                member();
                click(item("Module 1 My classmates"));
                Intent intent = started(DictationActivity.class);
                assertEquals(9801, intent.getIntExtra("course_id", 0));
                assertEquals("english", intent.getStringExtra("language"));
            }

        @Test
        public void poetryShowsAPartsCoursesAndItsNameWithoutBrackets()
            {
                // book() builds the model the app would pass, here with two parts whose ids are
                // 5011 and 5012.
                Intent start = new Intent(app, PoetryActivity.class)
                        .putExtra("model", book("古诗词", 5011, "一年级（上）", 5012, "一年级（下）"))
                        .putExtra("title", "古诗词");
                PoetryActivity activity = start(PoetryActivity.class, start);
                waitFor(50, () -> find("春晓") != null);
                // The button shows the first part's name with the bracketed half dropped: 一年级（上）
                // becomes 一年级.
                assertEquals("一年级", text(activity, R.id.poetry_choose_button));

                click(activity, R.id.poetry_choose_button);
                waitFor(50, () -> find("一年级（下）") != null);
                click(item("一年级（下）"));
                click(find(R.id.bottom_sheet_confirmed_button));
                waitFor(50, () -> find("咏鹅") != null);

                member();
                click(item("咏鹅"));
                Intent intent = started(DictationActivity.class);
                assertEquals(5103, intent.getIntExtra("course_id", 0));
                // Poetry courses carry type 2 in the dictation intent.
                assertEquals(2, intent.getIntExtra("type", 0));

                // with no connection the other part's courses fail: a message, and the old part's are gone
                System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:1");
                // The server property now points at a port with nothing listening, so loading the
                // first part's courses fails; the test expects the network toast and the second
                // part's list to be cleared, not left on screen.
                click(activity, R.id.poetry_choose_button);
                click(item("一年级（上）"));
                click(find(R.id.bottom_sheet_confirmed_button));
                waitFor(50, () -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
                waitFor(50, () -> find("咏鹅") == null);
                TestSupport.server();
            }

        @Test
        public void teenagerTabsFollowTheRadioButtonsAndBack()
            {
                // Three parts give the three pages and the three radio buttons.
                Intent start = new Intent(app, TeenagerActivity.class)
                        .putExtra("model", book("小升初", 5021, "字音", 5022, "字形", 5023, "词语"));
                TeenagerActivity activity = start(TeenagerActivity.class, start);
                ViewPager pager = activity.findViewById(R.id.teenager_view_pager);
                waitFor(50, () -> find("易读错的字") != null);
                // Checking the second radio button moves the pager to page 1.
                click(activity, R.id.teenager_title_second);
                assertEquals(1, pager.getCurrentItem());
                waitFor(50, () -> find("易写错的字") != null);
                // The link works the other way too: moving the pager to page 2 checks the third
                // radio and unchecks the second.
                pager.setCurrentItem(2);
                assertTrue(TeenagerActivity.getThirdRadio(activity).isChecked());
                assertFalse(TeenagerActivity.getSecondRadio(activity).isChecked());
                waitFor(50, () -> find("常考词语") != null);

                member();
                click(item("常考词语"));
                assertEquals(5203, started(DictationActivity.class).getIntExtra("course_id", 0));
            }

        @Test
        public void wordsShowTheTableOfTheTypeAsked()
            {
                // Book 30 with type 1 must yield a table of exactly one row, and that row opens
                // course 3092 for a member.
                Intent start = new Intent(app, WordsActivity.class).putExtra("book_id", 30).putExtra("type", 1);
                WordsActivity activity = start(WordsActivity.class, start);
                waitFor(50, () -> find(R.id.words_recycler_view) != null
                        && ((ViewGroup) find(R.id.words_recycler_view)).getChildCount() > 0);
                ViewGroup list = activity.findViewById(R.id.words_recycler_view);
                assertEquals(1, list.getChildCount());

                member();
                click(list.getChildAt(0));
                assertEquals(3092, started(DictationActivity.class).getIntExtra("course_id", 0));
            }

        private void member()
            {
                // Grants membership to a separate test number on the stub server and signs in as
                // that user, so the lesson taps that follow reach DictationActivity and not
                // LoginActivity.
                ServerHooks.grantVip(TestSupport.server(), "13900000600", 30);
                TestSupport.signIn("13900000600");
            }

        /**
         * Parts come as alternating id and name pairs: (5011, "一年级（上）", 5012, "一年级（下）") gives two
         * parts. An odd count fails at parts[i + 1], and a wrong type fails the cast.
         */
        private static OutsideClassModel book(String title, Object... parts)
            {
                OutsideClassModel model = new OutsideClassModel();
                model.setBookTitle(title);
                ArrayList<OutsideClassPartModel> list = new ArrayList<>();
                for (int i = 0; i < parts.length; i += 2)
                    {
                        OutsideClassPartModel part = new OutsideClassPartModel();
                        part.setPartId((Integer) parts[i]);
                        part.setPartName((String) parts[i + 1]);
                        list.add(part);
                    }
                model.setBookPart(list);
                return model;
            }

        /** The list row (the clickable parent) holding this text. */
        private static View item(String text)
            {
                // find can match an inner text view that is not itself clickable, so the loop
                // climbs to the first clickable ancestor, the row whose click and selected state
                // the tests use. A text that is not shown gives null and fails at isClickable.
                View view = find(text);
                while (!view.isClickable())
                    view = (View) view.getParent();
                return view;
            }
    }
