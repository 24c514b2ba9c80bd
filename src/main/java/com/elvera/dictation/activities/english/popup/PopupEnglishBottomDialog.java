/*
 * Bottom popup for picking an English textbook. A pair of radio buttons chooses the grade level,
 * the server returns the publishers for that level, and tapping a publisher fills the book list
 * with its books. The publishers and books lists are owned here and shared with their adapters, so
 * each change clears and refills them in place and then notifies the adapter. Each showPopupWindow
 * fetches publishers again but keeps the current selection, whereas switching grade forces the
 * first publisher to be selected. Confirm hands the chosen book id to BookSelectionListener and
 * closes the popup.
 */
package com.elvera.dictation.activities.english.popup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.bean.Book;
import com.elvera.dictation.bean.Publisher;

import app.dictation.core.ui.main.selection.BookAdapter;
import app.dictation.core.ui.main.selection.PublisherAdapter;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import razerdp.basepopup.BasePopupWindow;

public class PopupEnglishBottomDialog extends BasePopupWindow {

    private static final String logTag = PopupEnglishBottomDialog.class.getSimpleName();

    private RadioButton primaryButton;
    private RadioButton juniorButton;

    private RecyclerView publisherListView;
    private BookSelectionListener listener;

    private List<Publisher> publishers;
    private List<Book> books;

    private PublisherAdapter publisherAdapter;
    private BookAdapter bookAdapter;

    /**
     * Grade value sent to the server; the two radio handlers switch it between primary and middle
     * before reloading.
     */
    private String courseLevel = "primary";

    public PopupEnglishBottomDialog(Context ctx) {
        super(ctx);
        // The content view is built inside the constructor, so all views, lists and adapters exist
        // before any method below runs.
        setContentView(onCreateContentView());
    }

    public void setListener(BookSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        // forceRefresh is false here, so a publisher that is already checked stays checked and its
        // book list is left as it is.
        loadPublishers(false);
    }

    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.bottom_english_course_selection);

        Button confirmButton = contentView.findViewById(R.id.bottom_english_confirmed_button);
        publisherListView = contentView.findViewById(R.id.bottom_english_publisher_list_view);
        RecyclerView bookListView = contentView.findViewById(R.id.bottom_english_books_list_view);

        publishers = new ArrayList<>();
        books = new ArrayList<>();

        publisherAdapter = new PublisherAdapter(getContext(), publishers);
        // A click passes the tapped row index to selectPublisher.
        publisherAdapter.setOnItemClickListener(this::selectPublisher);

        bookAdapter = new BookAdapter(getContext(), books);

        LinearLayoutManager publisherLayoutManager = new LinearLayoutManager(getContext());
        publisherLayoutManager.setOrientation(RecyclerView.VERTICAL);
        publisherListView.setLayoutManager(publisherLayoutManager);
        publisherListView.setAdapter(publisherAdapter);

        LinearLayoutManager booksLayoutManager = new LinearLayoutManager(getContext());
        booksLayoutManager.setOrientation(RecyclerView.VERTICAL);
        bookListView.setLayoutManager(booksLayoutManager);
        bookListView.setAdapter(bookAdapter);

        confirmButton.setOnClickListener(v -> onConfirmClicked(v));

        primaryButton = contentView.findViewById(R.id.bottom_english_primary_course);
        juniorButton = contentView.findViewById(R.id.bottom_english_junior_course);

        primaryButton.setOnCheckedChangeListener((buttonView, isChecked) -> onPrimaryChecked(buttonView, isChecked));

        juniorButton.setOnCheckedChangeListener((buttonView, isChecked) -> onJuniorChecked(buttonView, isChecked));

        return contentView;
    }

    private void loadPublishers(boolean forceRefresh) {
        HttpRequest<Publisher> request = new HttpRequest<Publisher>(getContext(), new ListResultCallback<Publisher>() {

            // Delay in milliseconds before the fetched publishers are applied on the UI thread.
            private static final int REFRESH_PUBLISHERS_DELAY_MILLIS = 100;

            // Selects the first publisher when nothing is selected yet or a refresh is forced.
            private void refreshBooks(boolean forceRefresh) {
                // A selected index of -1 means no publisher is chosen yet. The book selection is
                // reset to -1 so an old index cannot point into the new book list. A grade without
                // publishers leaves both lists empty.
                if (publisherAdapter.getCheckedPosition() == -1 || forceRefresh) {
                    books.clear();
                    if (!publishers.isEmpty()) books.addAll(publishers.get(0).getBooks());
                    bookAdapter.setCheckedPosition(-1);
                    bookAdapter.notifyDataSetChanged();
                    publisherAdapter.setCheckedPosition(publishers.isEmpty() ? -1 : 0);
                }
                // Notified even when nothing was reset, because the publisher list itself was just
                // refilled.
                publisherAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<Publisher> publishers) {
                // View.postDelayed runs the refresh on the UI thread, where the list is replaced
                // and the adapters are notified together.
                publisherListView.postDelayed(() -> {
                    PopupEnglishBottomDialog.this.publishers.clear();
                    PopupEnglishBottomDialog.this.publishers.addAll(publishers);
                    refreshBooks(forceRefresh);
                }, REFRESH_PUBLISHERS_DELAY_MILLIS);
            }

            @Override
            public void onFailure(String message) {
                // On failure the lists keep their old contents, and the error is only logged.
                Log.i(logTag, "onFail: " + message);
            }
        });

        Map<String, Object> params = new HashMap<>();
        params.put("language", "english");
        // For example, after onJuniorChecked the body holds language english and grade middle.
        params.put("grade", courseLevel);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.server.example/dictation/get_title")
                .post(body)
                .execute(Publisher.class);
    }

    private void selectPublisher(int i) {
        books.clear();
        // i must be a valid index into publishers. The old book selection is cleared so that it
        // cannot point at a book of the previous publisher.
        books.addAll(publishers.get(i).getBooks());
        bookAdapter.setCheckedPosition(-1);
        bookAdapter.notifyDataSetChanged();
    }

    private void onConfirmClicked(View v) {
        int selectedIndex = bookAdapter.getCheckedPosition();
        // -1 means no book is checked; the popup stays open and shows a toast so the user can pick
        // one.
        if (selectedIndex == -1) {
            Toast.makeText(getContext(), "请选择课本", Toast.LENGTH_SHORT).show();
            return;
        }
        Book book = books.get(selectedIndex);
        if (listener != null) {
            listener.onBookSelected(book.getId());
        }
        // The popup is dismissed even when no listener is set, so confirming always closes it once
        // a book is checked.
        dismiss();
    }

    private void onPrimaryChecked(CompoundButton buttonView, boolean isChecked) {
        // Keeps the pair exclusive. Checking primary calls juniorButton.setChecked(false), whose
        // handler then calls primaryButton.setChecked(true). That button is already checked, so no
        // further change event fires and the chain stops. Only the handler whose isChecked is true
        // reloads, so one switch causes one forced load.
        juniorButton.setChecked(!isChecked);
        if (isChecked) {
            courseLevel = "primary";
            loadPublishers(true);
        }
    }

    private void onJuniorChecked(CompoundButton buttonView, boolean isChecked) {
        primaryButton.setChecked(!isChecked);
        if (isChecked) {
            courseLevel = "middle";
            loadPublishers(true);
        }
    }

    /**
     * Callback through which the chosen book's id leaves the popup.
     */
    public interface BookSelectionListener {
        void onBookSelected(int bookId);
    }
}
