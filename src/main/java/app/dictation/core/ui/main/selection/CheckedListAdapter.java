/*
 * Backs a RecyclerView whose rows each show the name that the subclass's nameOf() gives for the
 * item at that position, and marks at most one row through the view's selected state. A row click
 * stores the clicked position, rebinds every row so the old mark is cleared and the new one drawn,
 * then passes the position to an optional listener. The checked position is only an index, so if
 * the list changes it stays on the same index rather than the same item.
 */
package app.dictation.core.ui.main.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;

import java.util.List;

/**
 * A list of names with one checked position (-1 = none); a click checks the row and tells the listener.
 */
public abstract class CheckedListAdapter<T> extends RecyclerView.Adapter<CheckedListAdapter.ViewHolder>
    {
        /**
         * Kept as given, not copied; getItemCount() and binding read it directly.
         */
        private final List<T> items;
        private int checkedPosition = -1;
        private OnItemClickListener listener;

        CheckedListAdapter(List<T> items)
            {
                this.items = items;
            }

        abstract String nameOf(T item);

        public int getCheckedPosition()
            {
                return checkedPosition;
            }

        /**
         * Only stores the index; rows show it when they are next bound, such as after a notify
         * call.
         */
        public void setCheckedPosition(int position)
            {
                checkedPosition = position;
            }

        public void setOnItemClickListener(OnItemClickListener listener)
            {
                this.listener = listener;
            }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection, parent, false);
                ViewHolder holder = new ViewHolder(view);
                // Attached once per holder and reading the adapter position at click time, so a
                // recycled holder reports the row it currently shows.
                view.setOnClickListener(v -> onClick(holder.getAdapterPosition()));
                return holder;
            }

        private void onClick(int position)
            {
                checkedPosition = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(position);
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
            {
                holder.name.setText(nameOf(items.get(position)));
                holder.name.setSelected(position == checkedPosition);
            }

        @Override
        public int getItemCount()
            {
                return items.size();
            }

        public interface OnItemClickListener
            {
                void onItemClick(int position);
            }

        static class ViewHolder extends RecyclerView.ViewHolder
            {
                final TextView name;

                ViewHolder(View view)
                    {
                        super(view);
                        name = view.findViewById(R.id.selection_name);
                    }
            }
    }
