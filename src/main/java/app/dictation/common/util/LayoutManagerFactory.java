package app.dictation.common.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Two-column grid for course lists; the last item of an odd-sized list fills its row. The list is
 * read at layout time, so callers refill it in place.
 */
public class LayoutManagerFactory
    {
        public static RecyclerView.LayoutManager create(Context context, List<?> items)
            {
                GridLayoutManager manager = new GridLayoutManager(context, 2);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                    {
                        @Override
                        public int getSpanSize(int position)
                            {
                                return items.size() % 2 == 1 && position == items.size() - 1 ? 2 : 1;
                            }
                    });
                return manager;
            }
    }
