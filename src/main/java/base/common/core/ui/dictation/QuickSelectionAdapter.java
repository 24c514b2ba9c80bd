/*
 * Shows one row per TitleNode with its title and forwards row clicks to an optional listener as
 * positions. The titles list is held as given and must be non-null, because getItemCount() reads
 * its size. Rows are inflated with the Context passed in rather than the parent's.
 */
package base.common.core.ui.dictation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.TitleNode;

import java.util.List;

/**
 * The course's titles; a click tells the listener the row's position.
 */
public class QuickSelectionAdapter extends RecyclerView.Adapter<QuickSelectionAdapter.Holder>
    {
        public interface OnItemClickListener
            {
                void onItemClick(int position);
            }

        private final Context context;
        private final List<TitleNode> titles;
        /**
         * Optional and replaceable at any time; a click while no listener is set does nothing.
         */
        private OnItemClickListener listener;

        public QuickSelectionAdapter(Context context, List<TitleNode> titles)
            {
                this.context = context;
                this.titles = titles;
            }

        public void setOnItemClickListener(OnItemClickListener listener)
            {
                this.listener = listener;
            }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                return new Holder(LayoutInflater.from(context).inflate(R.layout.item_quick_selection, parent, false));
            }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position)
            {
                holder.title.setText(titles.get(position).getTitle());
                // Attached at each bind and reading getAdapterPosition() at click time, so a
                // recycled holder reports its current row, not the one it was first bound to.
                holder.itemView.setOnClickListener(v ->
                    {
                        if (listener != null) listener.onItemClick(holder.getAdapterPosition());
                    });
            }

        @Override
        public int getItemCount()
            {
                // Equals the list's size, with no header or footer rows, so adapter positions map
                // straight to indexes in titles.
                return titles.size();
            }

        static class Holder extends RecyclerView.ViewHolder
            {
                final TextView title;

                Holder(View view)
                    {
                        super(view);
                        title = view.findViewById(R.id.item_quick_selection_title);
                    }
            }
    }
