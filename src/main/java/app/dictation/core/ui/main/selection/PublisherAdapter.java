/*
 * Fills the single-check list with publishers, each row labelled by getPublisher(); inflating,
 * binding, click handling and the checked position all come from CheckedListAdapter.
 */
package app.dictation.core.ui.main.selection;

import android.content.Context;

import com.elvera.dictation.bean.Publisher;

import java.util.List;

public class PublisherAdapter extends CheckedListAdapter<Publisher>
    {
        public PublisherAdapter(Context context, List<Publisher> publishers)
            {
                super(publishers);
            }

        @Override
        String nameOf(Publisher publisher)
            {
                return publisher.getPublisher();
            }
    }
