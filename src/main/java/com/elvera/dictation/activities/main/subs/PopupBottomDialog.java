/*
 * Bottom popup for choosing a textbook. Each time it is shown, it posts the current language to
 * the server, lists the publishers returned, and fills a second list with a publisher's books when
 * that publisher is tapped. The publishers and books lists are created here and shared by
 * reference with the two adapters, so they are changed in place and followed by
 * notifyDataSetChanged rather than replaced. Confirm reads the book adapter's selected position,
 * reports the language and book id to the BookSelectionListener, and dismisses. setLanguage has to
 * be called before showPopupWindow for the request to use that language.
 */
package com.elvera.dictation.activities.main.subs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.Publisher;

import lib.shared.core.ui.main.course.BookAdapter;
import lib.shared.core.ui.main.course.CourseSelection;
import lib.shared.core.ui.main.course.PublisherAdapter;
import lib.shared.core.utils.http.HttpRequest;
import lib.shared.core.utils.http.callback.PublisherCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import razerdp.basepopup.BasePopupWindow;

public class PopupBottomDialog extends BasePopupWindow {
    public final static String logTag = PopupBottomDialog.class.getSimpleName();

    public Button confirmButton;
    public RecyclerView publisherListView;
    public RecyclerView bookListView;
    public PublisherAdapter publisherAdapter;
    public BookAdapter bookAdapter;
    /**
     * These are the same list instances the adapters hold, so reassigning either field would leave
     * its adapter showing the old list.
     */
    public List<Publisher> publishers;
    public List<Book> books;
    public BookSelectionListener selectionListener;

    /**
     * Defaults to chinese; any other value is sent as "english" in the publisher request.
     */
    public CourseSelection.Language language = CourseSelection.Language.chinese;

    public void setLanguage(CourseSelection.Language language) { this.language = language; }

    public void setSelectionListener(BookSelectionListener listener) {
        this.selectionListener = listener;
    }

    public PopupBottomDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.bottom_sheet_course_selection);
        confirmButton = view.findViewById(R.id.bottom_sheet_confirmed_button);
        publisherListView = view.findViewById(R.id.bottom_sheet_publisher_list_view);
        bookListView = view.findViewById(R.id.bottom_sheet_books_list_view);
        publishers = new ArrayList<>();
        books = new ArrayList<>();
        publisherAdapter = new PublisherAdapter(getContext(), publishers);
        publisherAdapter.setOnPublisherSelectedListener(new PublisherAdapter.OnPublisherSelectedListener() {
            @Override
            public void onPublisherSelected(int position) {
                // Replaces the books with the tapped publisher's books and resets the book
                // selection to -1. This keeps a position chosen under the previous publisher from
                // indexing into the new list.
                books.clear();
                books.addAll(publishers.get(position).getBooks());
                bookAdapter.setSelectedPosition(-1);
                bookAdapter.notifyDataSetChanged();
            }
        });
        // Created after the publisher listener above is registered; that listener only reads
        // bookAdapter on a tap, by which time it is set.
        bookAdapter = new BookAdapter(getContext(), books);

        LinearLayoutManager bookLayoutManager = new LinearLayoutManager(getContext());
        bookLayoutManager.setOrientation(RecyclerView.VERTICAL);
        publisherListView.setLayoutManager(bookLayoutManager);
        publisherListView.setAdapter(publisherAdapter);

        Log.i(logTag, "onCreateContentView: " + publisherAdapter.hashCode());

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getContext());
        itemLayoutManager.setOrientation(RecyclerView.VERTICAL);

        bookListView.setLayoutManager(itemLayoutManager);
        bookListView.setAdapter(bookAdapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 means no book is chosen, either from the start or after a
                // publisher change; confirm then shows a toast and leaves the popup open.
                int position = bookAdapter.getSelectedPosition();
                if (position == -1) {
                    Toast.makeText(getContext(), "请选择课本", Toast.LENGTH_SHORT).show();
                    return;
                }

                Book selectedBook = books.get(position);
                // The listener is optional; without one, confirm only dismisses.
                if (selectionListener != null) {
                    selectionListener.onBookSelected(language, selectedBook.getId());
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void showPopupWindow() {
        // The fetch starts on every show, so each show reloads publishers for the language set at
        // that moment.
        super.showPopupWindow();
        loadPublishers();
    }

    private void loadPublishers() {
        HttpRequest<Publisher> request = new HttpRequest<>(getContext(), new PublisherCallback<Publisher>() {
            @Override
            public void onFail(String errorMessage) {
                Log.i(logTag, "onFail: " + errorMessage);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<Publisher> data) {
                // The update is posted to the publisher list view with a 100 ms delay, so the
                // shared list is changed and the adapter notified from that view's message queue.
                // The books list is not cleared here and keeps its previous contents until a
                // publisher is tapped.
                publisherListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        publishers.clear();
                        publishers.addAll(data);
                        publisherAdapter.notifyDataSetChanged();
                    }
                }, 100);
            }
        });
        String url = "https://www.app-server.example/dictation/get_title";
        Map<String, String> params = new HashMap<>();
        params.put("language", language == CourseSelection.Language.chinese ? "chinese" : "english");
        // The body is the params map serialized as a JSON object, for example
        // {"language":"english"}, sent with HttpRequest's JSON media type. execute is given
        // Publisher.class, and the callback receives a List<Publisher>.
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.setUrl(url).setBody(body).execute(Publisher.class);
    }

    /**
     * Receives the language the dialog was set to and the id of the confirmed book.
     */
    public interface BookSelectionListener {
        void onBookSelected(CourseSelection.Language language, int bookId);
    }
}
