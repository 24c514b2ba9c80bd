/*
 * Fills the single-check list with books, each row showing the text that getName() returns; the
 * row layout, clicks and checking come from CheckedListAdapter.
 */
package app.dictation.core.ui.main.selection;

import android.content.Context;

import com.elvera.dictation.bean.Book;

import java.util.List;

public class BookAdapter extends CheckedListAdapter<Book>
    {
        public BookAdapter(Context context, List<Book> books)
            {
                super(books);
            }

        @Override
        String nameOf(Book book)
            {
                return book.getName();
            }
    }
