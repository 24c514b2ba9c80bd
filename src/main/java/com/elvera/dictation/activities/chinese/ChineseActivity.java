/*
 * Shows one textbook's cover, name and publisher, plus its units as tabbed pages of lesson lists.
 * onCreate makes nine ChapterFragment and LessonListAdapter pairs, indexed by unit position. It
 * then restores the last saved book id, falling back to a default, and requests that book's
 * preview. Picking a book in the bottom dialog reaches onCourseSelected, which repeats the request
 * with the new id. A successful reply fills the pairs in unit order, resets the pager and saves
 * the book as the last one. onResume marks the last read lesson in every adapter.
 */
package com.elvera.dictation.activities.chinese;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.main.popup.PopupBottomDialog;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.LastReadCourse;
import com.elvera.dictation.models.ChineseBookPreviewModel;
import com.elvera.dictation.models.CoursePreviewModel;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import app.dictation.common.ui.chinese.BookPagerAdapter;
import app.dictation.common.ui.chinese.ChapterFragment;
import app.dictation.common.ui.chinese.LessonListAdapter;
import app.dictation.common.ui.widget.image.transform.RoundCornerTransform;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ChineseActivity extends BaseActivity implements PopupBottomDialog.OnCourseSelectedListener {
    /**
     * 顶部目录的viewpager
     */
    private NoScrollViewPager viewPager;

    /**
     * 选择默写书目的dialog
     */
    private PopupBottomDialog bookDialog;

    /**
     * 单元列表
     */
    private ArrayList<ChapterFragment> chapterFragments;

    /**
     * 课程列表
     */
    private ArrayList<LessonListAdapter> lessonAdapters;

    /**
     * 显示的书籍图片
     */
    private ImageView coverImage;

    /**
     * 书籍名
     */
    private TextView titleText;

    /**
     * 书籍出版社
     */
    private TextView publisherText;

    /**
     * Used when no book has been saved. It also identifies the currently wanted book, against
     * which loadBookPreview checks each reply.
     */
    private int selectedBookId = 30;

    /**
     * 页面适配器
     */
    private BookPagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese);
        setTitleText("语文课本");
        viewPager = findViewById(R.id.chinese_book_view_pager);
        TabLayout scrollTitle = findViewById(R.id.chinese_book_scroll_title);
        coverImage = findViewById(R.id.chinese_book_image);
        titleText = findViewById(R.id.chinese_book_title);
        publisherText = findViewById(R.id.chinese_book_publisher);

        // 初始化数据
        chapterFragments = new ArrayList<>();
        lessonAdapters = new ArrayList<>();

        // 初始化viewPager
        for (int i = 0; i < 9; ++i) {
            // Fragment i and adapter i are created together, so index i names the same unit in
            // both lists; getLessonAdapter returns the adapter for that index.
            ChapterFragment chapterFragment = ChapterFragment.newInstance(i);
            chapterFragments.add(chapterFragment);
            LessonListAdapter lessonAdapter = new LessonListAdapter(new ArrayList<>());
            lessonAdapters.add(lessonAdapter);
        }

        // With this behaviour only the visible page's fragment reaches the resumed state.
        pagerAdapter = new BookPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their titles from pagerAdapter, so they change whenever setPages is
        // called.
        scrollTitle.setupWithViewPager(viewPager);

        bookDialog = new PopupBottomDialog(this);
        bookDialog.setOnCourseSelectedListener(this);

        // 读取对应的书籍
        Book book = LocalDataHelper.getLastBook(this);
        // A saved book replaces the default id before the first request is sent.
        if (book != null) selectedBookId = book.getId();
        // 显示选中的书籍
        loadBookPreview(selectedBookId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 读取最后读的课程
        LastReadCourse lastReadCourse = LocalDataHelper.getLastChineseCourse(this);
        // With no saved lesson, or with a type other than 0, the adapters keep whatever marker
        // they had.
        if (lastReadCourse == null) return;
        if (lastReadCourse.getType() != 0) return;

        // 插入最后读的课程
        for (LessonListAdapter lessonAdapter : lessonAdapters) {
            // Every adapter gets the same id because the lesson may belong to any unit.
            lessonAdapter.setLastReadCourseId(lastReadCourse.getId());
            lessonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取课程列表
     *
     * @param position position
     * @return 课堂列
     */
    public LessonListAdapter getLessonAdapter(int position) {
        // There is no bounds check; valid positions are 0 to 8, matching the nine adapters made in
        // onCreate.
        return lessonAdapters.get(position);
    }

    /**
     * 选择课本
     *
     * @param view 触发的元素
     */
    public void chooseBook(View view) {
        bookDialog.showPopupWindow();
    }

    /**
     * POSTs the book id as JSON. Because the reply is compared with selectedBookId when it
     * arrives, picking book A and then book B quickly means A's late reply finds B selected and is
     * ignored.
     */
    private void loadBookPreview(int bookId) {
        HttpRequest<ChineseBookPreviewModel> request =
                new HttpRequest<>(this, new ObjectResultCallback<ChineseBookPreviewModel>() {
                    @Override
                    public void onFailure(String errorMessage) {
                        showError(ChineseActivity.this, "获取书本信息失败");
                    }

                    @Override
                    public void onSuccess(ChineseBookPreviewModel bookPreview) {
                        // A reply for a book that is no longer chosen is dropped.
                        if (bookId != selectedBookId) return;
                        // Binding touches views, so it is moved to the UI thread.
                        runOnUiThread(() -> showBookPreview(ChineseActivity.this, bookPreview));
                    }
                });
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("book_id", bookId);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(parameters),
                HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.dictation.example/dictation/get_text_cn").post(body).execute(ChineseBookPreviewModel.class);
    }

    public static void showError(ChineseActivity instance, String error) {
        instance.showToastOnUiThread(error);
    }

    public static void showBookPreview(ChineseActivity instance, ChineseBookPreviewModel bookPreview) {
        instance.bindBookPreview(bookPreview);
    }

    private void bindBookPreview(ChineseBookPreviewModel bookPreviewModel) {
        // A reply can arrive after the screen is closed, and Glide refuses a destroyed activity,
        // so binding stops here.
        if (BaseActivity.isActivityDestroyed(this))
            return;
        // The cover is center-cropped, then its corners are rounded, with a placeholder shown
        // until it loads.
        Glide.with(this).load(bookPreviewModel.getBookImage()).transforms(new CenterCrop(), new RoundCornerTransform(this, 5)).placeholder(R.mipmap.icon_course_empty).into(coverImage);
        titleText.setText(bookPreviewModel.getBookName());
        publisherText.setText(bookPreviewModel.getPublisherName());

        // Pages and titles are rebuilt from the units in order, so unit i uses chapterFragments[i]
        // and lessonAdapters[i]. Lists beyond the unit count keep their old contents but are not
        // paged.
        ArrayList<ChapterFragment> pages = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Each unit's adapter list is cleared and refilled in place, so its fragment keeps the
        // same adapter object.
        for (int i = 0; i < bookPreviewModel.getTexts().size(); ++i) {
            titles.add(bookPreviewModel.getTexts().get(i).getName());
            ChapterFragment chapterFragment = chapterFragments.get(i);
            ArrayList<CoursePreviewModel> texts =
                    bookPreviewModel.getTexts().get(i).getText();
            pages.add(chapterFragment);
            LessonListAdapter lessonAdapter = lessonAdapters.get(i);

            // 改变对应的课程信息
            lessonAdapter.getLessons().clear();
            lessonAdapter.getLessons().addAll(texts);
            lessonAdapter.notifyDataSetChanged();

        }
        // 设置主信息
        pagerAdapter.setPages(pages, titles);
        pagerAdapter.notifyDataSetChanged();
        // The pager goes back to the first unit after every rebuild. The book is saved as the last
        // one after that, so the next onCreate reopens it.
        viewPager.setCurrentItem(0);
        // Swiping is enabled only with more than one unit; a one-unit book gives size 1, so
        // swiping stays off.
        viewPager.setScrollable(titles.size() > 1);

        // 保存最后一次读的书籍
        LocalDataHelper.saveLastBook(this, selectedBookId, bookPreviewModel.getBookName(),
                bookPreviewModel.getPublisherName());
    }


    @Override
    public void onCourseSelected(int language, int bookId) {
        // The id is stored before the request so that the stale-reply check in loadBookPreview
        // accepts only this book. The language argument is not used.
        selectedBookId = bookId;
        loadBookPreview(bookId);
    }
}
