package com.elvera.dictation.activities.teenager;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.Book;

import lib.dictation.app.ui.teenager.BookListAdapter;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup listing books with a confirm button; the list is shown only after onCreateContentView has built the view
 * and adapter.
 */
public class PopupTeenagerSelectionView extends BasePopupWindow {

    private RecyclerView bookListView;
    private Button confirmButton;

    private BookListAdapter bookAdapter;
    private ArrayList<Book> books;

    public PopupTeenagerSelectionView(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View popupView = createPopupById(R.layout.popup_poetry_selection);
        bookListView = popupView.findViewById(R.id.bottom_sheet_book_list_view);
        confirmButton = popupView.findViewById(R.id.bottom_sheet_confirmed_button);

        books = new ArrayList<>();
        bookAdapter = new BookListAdapter(books);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        bookListView.setLayoutManager(manager);
        bookListView.setAdapter(bookAdapter);

        confirmButton.setOnClickListener(this::onConfirmClicked);
        return popupView;
    }

    private void onConfirmClicked(View confirmButton) {
        dismiss();
    }

    /**
     * Must run after onCreateContentView, since books and bookAdapter are created there. Replaces the contents in
     * place, so the adapter keeps the same list instance it was built with.
     */
    public void setBooks(ArrayList<Book> books) {
        this.books.clear();
        this.books.addAll(books);
        bookAdapter.notifyDataSetChanged();
    }
}
