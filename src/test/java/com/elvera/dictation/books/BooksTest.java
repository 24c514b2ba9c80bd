package com.elvera.dictation.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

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
import com.elvera.dictation.util.storage.LocalDataHelper;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
                TestSupport.server();
            }

        @Test
        public void chineseBookShowsUnitsAsTabsAndMarksTheLastReadLesson()
            {
                LocalDataHelper.saveLastChineseCourse(app, 3002, "小小的船", 0, 1L);
                ChineseActivity activity = Robolectric.buildActivity(ChineseActivity.class).setup().get();
                waitFor(() -> find("小小的船") != null);
                assertEquals("一年级上册", text(activity, R.id.chinese_book_title));
                TabLayout tabs = activity.findViewById(R.id.chinese_book_scroll_title);
                assertEquals(2, tabs.getTabCount());
                assertEquals("第二单元", tabs.getTabAt(1).getText().toString());
                assertTrue(item("小小的船").isSelected());
                assertFalse(item("秋天").isSelected());
                tabs.getTabAt(1).select();
                waitFor(() -> find("江南") != null);
            }

        @Test
        public void chineseBookIsChosenByPublisherAndKept()
            {
                ChineseActivity activity = Robolectric.buildActivity(ChineseActivity.class).setup().get();
                waitFor(() -> "一年级上册".equals(text(activity, R.id.chinese_book_title)));
                click(activity.findViewById(R.id.chinese_book_choose));
                waitFor(() -> find("一年级下册") != null);
                click(find(R.id.bottom_sheet_confirmed_button));
                assertEquals("请选择课本", ShadowToast.getTextOfLatestToast());
                click(item("江苏教育出版社"));
                waitFor(() -> find("二年级上册") != null);
                click(item("二年级上册"));
                click(find(R.id.bottom_sheet_confirmed_button));
                waitFor(() -> "二年级上册".equals(text(activity, R.id.chinese_book_title)));
                assertEquals(32, LocalDataHelper.getLastBook(app).getId());

                ChineseActivity again = Robolectric.buildActivity(ChineseActivity.class).setup().get();
                waitFor(() -> "二年级上册".equals(text(again, R.id.chinese_book_title)));
            }

        @Test
        public void lessonOpensDictationOnlyForAMember()
            {
                Robolectric.buildActivity(ChineseActivity.class).setup();
                waitFor(() -> find("秋天") != null);
                click(item("秋天"));
                started(LoginActivity.class);
                assertNull(shadowOf(app).getNextStartedActivity());

                member();
                click(item("秋天"));
                Intent intent = started(DictationActivity.class);
                assertEquals(3001, intent.getIntExtra("course_id", 0));
                assertEquals("chinese", intent.getStringExtra("language"));
            }

        @Test
        public void englishBookIsShownChosenByGradeAndOpensDictation()
            {
                LocalDataHelper.saveLastEnglishCourse(app, 9602, "Unit 2 Colours", 1L);
                EnglishActivity activity = Robolectric.buildActivity(EnglishActivity.class).setup().get();
                waitFor(() -> find("Unit 2 Colours") != null);
                assertEquals("三年级上册", text(activity, R.id.english_book_title));
                assertTrue(item("Unit 2 Colours").isSelected());

                click(activity.findViewById(R.id.english_book_choose));
                waitFor(() -> find("三年级下册") != null);
                click(find(R.id.bottom_english_junior_course));
                waitFor(() -> find("七年级上册") != null);
                click(item("七年级上册"));
                click(find(R.id.bottom_english_confirmed_button));
                waitFor(() -> find("Module 1 My classmates") != null);
                assertEquals(98, LocalDataHelper.getSelectedBook(app).getId());
                EnglishActivity again = Robolectric.buildActivity(EnglishActivity.class).setup().get();
                waitFor(() -> "七年级上册".equals(text(again, R.id.english_book_title)));

                member();
                click(item("Module 1 My classmates"));
                Intent intent = started(DictationActivity.class);
                assertEquals(9801, intent.getIntExtra("course_id", 0));
                assertEquals("english", intent.getStringExtra("language"));
            }

        @Test
        public void poetryShowsAPartsCoursesAndItsNameWithoutBrackets()
            {
                Intent start = new Intent(app, PoetryActivity.class)
                        .putExtra("model", book("古诗词", 5011, "一年级（上）", 5012, "一年级（下）"))
                        .putExtra("title", "古诗词");
                PoetryActivity activity = Robolectric.buildActivity(PoetryActivity.class, start).setup().get();
                waitFor(() -> find("春晓") != null);
                assertEquals("一年级", text(activity, R.id.poetry_choose_button));

                click(activity.findViewById(R.id.poetry_choose_button));
                waitFor(() -> find("一年级（下）") != null);
                click(item("一年级（下）"));
                click(find(R.id.bottom_sheet_confirmed_button));
                waitFor(() -> find("咏鹅") != null);

                member();
                click(item("咏鹅"));
                Intent intent = started(DictationActivity.class);
                assertEquals(5103, intent.getIntExtra("course_id", 0));
                assertEquals(2, intent.getIntExtra("type", 0));
            }

        @Test
        public void teenagerTabsFollowTheRadioButtonsAndBack()
            {
                Intent start = new Intent(app, TeenagerActivity.class)
                        .putExtra("model", book("小升初", 5021, "字音", 5022, "字形", 5023, "词语"));
                TeenagerActivity activity = Robolectric.buildActivity(TeenagerActivity.class, start).setup().get();
                ViewPager pager = activity.findViewById(R.id.teenager_view_pager);
                waitFor(() -> find("易读错的字") != null);
                click(activity.findViewById(R.id.teenager_title_second));
                assertEquals(1, pager.getCurrentItem());
                waitFor(() -> find("易写错的字") != null);
                pager.setCurrentItem(2);
                assertTrue(TeenagerActivity.getThirdRadio(activity).isChecked());
                assertFalse(TeenagerActivity.getSecondRadio(activity).isChecked());
                waitFor(() -> find("常考词语") != null);

                member();
                click(item("常考词语"));
                assertEquals(5203, started(DictationActivity.class).getIntExtra("course_id", 0));
            }

        @Test
        public void wordsShowTheTableOfTheTypeAsked()
            {
                Intent start = new Intent(app, WordsActivity.class).putExtra("book_id", 30).putExtra("type", 1);
                WordsActivity activity = Robolectric.buildActivity(WordsActivity.class, start).setup().get();
                waitFor(() -> find(R.id.words_recycler_view) != null
                        && ((ViewGroup) find(R.id.words_recycler_view)).getChildCount() > 0);
                ViewGroup list = activity.findViewById(R.id.words_recycler_view);
                assertEquals(1, list.getChildCount());

                member();
                click(list.getChildAt(0));
                assertEquals(3092, started(DictationActivity.class).getIntExtra("course_id", 0));
            }

        private void member()
            {
                TestSupport.server().grantVip("13900000600", 30);
                LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
                ((EditText) login.findViewById(R.id.login_mobile_input)).setText("13900000600");
                login.findViewById(R.id.login_button).performClick();
                TestSupport.waitFor(login::isFinishing);
            }

        /** Waits with the clock moving, for the screens' delayed posts and the layout passes. */
        private static void waitFor(BooleanSupplier condition)
            {
                TestSupport.waitFor(() ->
                    {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        return condition.getAsBoolean();
                    });
            }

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

        private Intent started(Class<? extends Activity> type)
            {
                Intent intent = shadowOf(app).getNextStartedActivity();
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return intent;
            }

        private static String text(Activity activity, int id)
            {
                return ((TextView) activity.findViewById(id)).getText().toString();
            }

        private static void click(View view)
            {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }

        /** The list row (the clickable parent) holding this text. */
        private static View item(String text)
            {
                View view = find(text);
                while (!view.isClickable())
                    view = (View) view.getParent();
                return view;
            }

        private static View find(int id)
            {
                return find(view -> view.getId() == id);
            }

        private static View find(String text)
            {
                return find(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
            }

        /** A shown view in any window (the screen's or a popup's). */
        private static View find(Predicate<View> match)
            {
                for (View root : WindowManagerGlobal.getInstance().getWindowViews())
                    {
                        View found = find(root, match);
                        if (found != null)
                            return found;
                    }
                return null;
            }

        private static View find(View view, Predicate<View> match)
            {
                if (!view.isShown())
                    return null;
                if (match.test(view))
                    return view;
                if (view instanceof ViewGroup)
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                        {
                            View found = find(((ViewGroup) view).getChildAt(i), match);
                            if (found != null)
                                return found;
                        }
                return null;
            }
    }
