/*
 * Adds the same 5dp gap on all four sides of every item, converted to pixels once from the
 * context's display density.
 */
package app.dictation.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An even gap of 5dp around every item of a list.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        private final int space;

        public SpacingItemDecoration(Context context)
            {
                // Example: at density 3 the gap is 15px, and two neighbouring items end up 30px
                // apart because each adds its own 15px.
                space = Math.round(5 * context.getResources().getDisplayMetrics().density);
            }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                outRect.set(space, space, space, space);
            }
    }
