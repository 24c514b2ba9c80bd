/*
 * Shows a bottom sheet for choosing a textbook. It lists publishers for the current language,
 * shows the books of the selected publisher, and on confirm reports the chosen book to a listener.
 * Each showPopupWindow reloads publishers from the server for the language set by setLanguage,
 * applies the result after a short delay and, when nothing is selected, preselects the first
 * publisher. publishers and books are the lists the two adapters draw from, so they are changed in
 * place and followed by a notify call instead of being replaced.
 */
package com.elvera.dictation.activities.main.popup;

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

public class PopupBottomDialog extends BasePopupWindow
{
    private static final String TAG = PopupBottomDialog.class.getSimpleName();

    private List<Publisher> publishers;
    private List<Book> books;
    private RecyclerView publisherList;
    private PublisherAdapter publisherAdapter;
    private BookAdapter bookAdapter;

    /**
     * 0 requests the Chinese list; any other value requests the English one.
     */
    private int language = 0;
    /**
     * Optional; when it is null, confirm only dismisses the sheet.
     */
    private OnCourseSelectedListener listener;

    public PopupBottomDialog(Context context)
    {
        super(context);
        setContentView(onCreateContentView());
    }

    public View onCreateContentView()
    {
        View view = createPopupById(R.layout.bottom_sheet_course_selection);

        Button confirmedButton = view.findViewById(R.id.bottom_sheet_confirmed_button);

        publisherList = view.findViewById(R.id.bottom_sheet_publisher_list_view);
        RecyclerView bookList = view.findViewById(R.id.bottom_sheet_books_list_view);
        publishers = new ArrayList<>();
        books = new ArrayList<>();

        publisherAdapter = new PublisherAdapter(getContext(), publishers);
        publisherAdapter.setOnItemClickListener(pos -> onPublisherSelected(pos));
        bookAdapter = new BookAdapter(getContext(), books);

        LinearLayoutManager publisherLayoutManager = new LinearLayoutManager(getContext());
        publisherLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        publisherList.setLayoutManager(publisherLayoutManager);
        publisherList.setAdapter(publisherAdapter);

        LinearLayoutManager booksLayoutManager = new LinearLayoutManager(getContext());
        booksLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookList.setLayoutManager(booksLayoutManager);
        bookList.setAdapter(bookAdapter);

        confirmedButton.setOnClickListener(v -> onConfirmClicked(v));

        return view;
    }

    /**
     * The sheet is shown first and loaded afterwards, so it displays whatever lists it already
     * held until the new result is applied.
     */
    @Override
    public void showPopupWindow()
    {
        super.showPopupWindow();
        loadPublishers();
    }

    private void loadPublishers()
    {
        HttpRequest request = new HttpRequest<>(getContext(), new ListResultCallback<Publisher>()
        {
            // When a publisher is still checked from an earlier showing, its books and checked
            // position are kept and only the publisher list is redrawn. Example: on the first
            // showing nothing is checked and 3 publishers come back, so publisher 0 becomes
            // checked and its books fill the book list with no book checked.
            private void refreshPublisherSelection()
            {
                // with nothing selected yet, preselect the first publisher and show its books
                if(publisherAdapter.getCheckedPosition() == -1 && !publishers.isEmpty())
                {
                    books.clear();
                    books.addAll(publishers.get(0).getBooks());
                    bookAdapter.setCheckedPosition(-1);
                    bookAdapter.notifyDataSetChanged();
                    publisherAdapter.setCheckedPosition(0);
                }
                publisherAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<Publisher> result)
            {
                // Applied after a 100 ms delay on the list view's message queue; the list is
                // replaced there too, so the adapters see it only together with their refresh.
                publisherList.postDelayed(() -> {
                    publishers.clear();
                    publishers.addAll(result);
                    refreshPublisherSelection();
                }, 100);
            }

            @Override
            public void onFailure(String message)
            {
                // On failure the message is logged and shown in a toast, and the lists keep their
                // previous contents.
                Log.i(TAG, "onFail: " + message);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        Map<String, Object> body = new HashMap<>();
        body.put("language", language == 0 ? "chinese" : "english");
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(body), HttpRequest.JSON_MEDIA_TYPE);

        request.url("https://www.dictation-service.example/dictation/get_title").post(requestBody).execute(Publisher.class);
    }

    /**
     * Switching publisher clears the book selection, so a position checked under one publisher
     * cannot select a book of another.
     */
    private void onPublisherSelected(int pos)
    {
        books.clear();
        books.addAll(publishers.get(pos).getBooks());
        bookAdapter.setCheckedPosition(-1);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * The checked position indexes books, the list of the current publisher's books; with nothing
     * checked, a toast asks for a textbook and the sheet stays open.
     */
    private void onConfirmClicked(View view)
    {
        int pos = bookAdapter.getCheckedPosition();
        if(pos == -1)
        {
            Toast.makeText(getContext(), "请选择课本", Toast.LENGTH_SHORT).show();
            return;
        }
        Book book = books.get(pos);
        if(listener != null)
        {
            listener.onCourseSelected(language, book.getId());
        }
        dismiss();
    }

    /**
     * Must be called before showPopupWindow, because the load started there reads this value.
     */
    public void setLanguage(int language)
    {
        if(this.language != language)
        {
            // The checked publisher and its books belong to the other language's list.
            publisherAdapter.setCheckedPosition(-1);
        }
        this.language = language;
    }

    public void setOnCourseSelectedListener(OnCourseSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the language code as set through setLanguage and the chosen book's id.
     */
    public interface OnCourseSelectedListener
    {
        void onCourseSelected(int language, int bookId);
    }
}
