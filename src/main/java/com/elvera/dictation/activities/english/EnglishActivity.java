/*
 * Shows one English textbook (its cover, title, publisher and list of lessons) and starts a
 * dictation for a lesson the user taps. The book id comes from the locally stored selection, or
 * from a fallback id when none is stored, and loadBook sends it to the server. bindBook then fills
 * the header and the shared courses list and stores the book as the new selection.
 * PopupEnglishBottomDialog reports a new choice through onBookSelected, which repeats the load,
 * and onResume marks the last lesson read.
 */
package com.elvera.dictation.activities.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.activities.english.popup.PopupEnglishBottomDialog;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.LastReadCourse;
import com.elvera.dictation.models.BookPreviewModel;
import com.elvera.dictation.models.CoursePreviewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import app.dictation.common.view.SpacingItemDecoration;
import shared.dictation.core.ui.english.CourseAdapter;
import app.dictation.common.ui.widget.image.transform.RoundCornerTransform;
import app.dictation.common.util.LayoutManagerFactory;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class EnglishActivity extends BaseActivity implements CourseAdapter.CourseClickListener, PopupEnglishBottomDialog.BookSelectionListener {

    /**
     * Backing list shared with courseAdapter; bindBook clears and refills it in place, so the
     * adapter must be notified after each change.
     */
    private final ArrayList<CoursePreviewModel> courses = new ArrayList<>();

    private CourseAdapter courseAdapter;
    private PopupEnglishBottomDialog bookDialog;

    private ImageView bookImage;
    /**
     * Fallback id used only when no selected book is stored; onBookSelected overwrites it, and
     * bindBook saves this field rather than an id taken from the response.
     */
    private int bookId = 96;
    private TextView bookTitle;
    private TextView bookPublisher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english);
        setTitleText("英语课本");

        RecyclerView listView = findViewById(R.id.english_book_recycler_view);
        bookImage = findViewById(R.id.english_book_image);
        bookTitle = findViewById(R.id.english_book_title);
        bookPublisher = findViewById(R.id.english_book_publisher);

        courseAdapter = new CourseAdapter(courses);
        courseAdapter.setListener(this);
        listView.addItemDecoration(new SpacingItemDecoration(this));
        listView.setLayoutManager(LayoutManagerFactory.create(this, courses));
        listView.setAdapter(courseAdapter);

        bookDialog = new PopupEnglishBottomDialog(this);
        bookDialog.setListener(this);

        // A stored selection takes precedence over the fallback id, so the last chosen book
        // reappears on the next launch.
        Book book = LocalDataHelper.getSelectedBook(this);
        if (book != null) {
            bookId = book.getId();
        }
        loadBook(bookId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the highlighted lesson follows the last one
        // stored; when none is stored the adapter keeps its current selection.
        LastReadCourse course = LocalDataHelper.getLastEnglishCourse(this);
        if (course == null) {
            return;
        }
        courseAdapter.setSelectedCourseId(course.getId());
        courseAdapter.notifyDataSetChanged();
    }

    private void loadBook(int bookId) {
        HttpRequest<BookPreviewModel> request = new HttpRequest<BookPreviewModel>(this, new ObjectResultCallback<BookPreviewModel>() {

            private void onBookLoaded(BookPreviewModel book) {
                EnglishActivity.this.bindBook(book);
            }

            @Override
            public void onSuccess(BookPreviewModel book) {
                // The handler moves to the UI thread with runOnUiThread before any view is
                // touched.
                runOnUiThread(() -> onBookLoaded(book));
            }

            @Override
            public void onFailure(String message) {
                // On failure the header and lesson list keep what they showed before.
                EnglishActivity.this.showToastOnUiThread("获取书本信息失败");
            }
        });

        Map<String, Object> params = new HashMap<>();
        // The body is a JSON object with a single book_id field.
        params.put("book_id", bookId);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.server.example/dictation/get_text")
                .post(body)
                .execute(BookPreviewModel.class);
    }

    private void bindBook(BookPreviewModel book) {
        // The response can arrive after the activity is gone, and Glide.with fails for a destroyed
        // activity, so binding stops here.
        if (isActivityDestroyed(this)) {
            return;
        }
        Glide.with(this).load(book.getBookImage()).placeholder(R.mipmap.icon_course_empty)
                .transform(new CenterCrop(), new RoundCornerTransform(this, 5)).into(bookImage);
        bookTitle.setText(book.getBookName());
        bookPublisher.setText(book.getPublisherName());
        // The list is replaced in place rather than reassigned, because courseAdapter holds this
        // same list object.
        courses.clear();
        courses.addAll(book.getTexts());
        courseAdapter.notifyDataSetChanged();

        // The book is saved only after a successful load, so a failed request never changes the
        // stored selection that onCreate reads.
        LocalDataHelper.saveSelectedBook(this, bookId, book.getBookName(), book.getPublisherName());
    }

    @Override
    public void onCourseClick(int courseId, int index) {
        // When checkMembership returns true, no dictation is started.
        if (checkMembership()) return;
        Intent intent = new Intent(this, DictationActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("language", "english");
        startActivity(intent);
    }

    public void chooseBook(View view) {
        bookDialog.showPopupWindow();
    }

    @Override
    public void onBookSelected(int bookId) {
        // The field is set before loading because bindBook saves this.bookId as the selected book
        // once the response arrives.
        this.bookId = bookId;
        loadBook(bookId);
    }
}
