/*
 * Lists recordings, each with a title and a line giving the last-modified time and the duration,
 * and shows a checkbox on every row in edit mode. Clicks go through onItemClicked: outside edit
 * mode it hands the position to the listener, and inside it toggles that position in
 * selectedPositions and redraws only that row. The selection is kept as row positions, so it
 * follows indexes rather than particular Record objects.
 */
package app.dictation.core.ui.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;

import app.dictation.core.data.Record;
import app.dictation.core.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表：普通模式点击播放，编辑模式点击勾选
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder>
    {
        private final List<Record> records;
        private final Context context;
        private final OnItemClickListener listener;
        /**
         * Positions ticked in edit mode, in the order they were ticked; getSelectedPositions()
         * returns this same list, not a copy.
         */
        private final List<Integer> selectedPositions = new ArrayList<>();
        private boolean editMode = false;

        public RecordAdapter(List<Record> records, Context context, OnItemClickListener listener)
            {
                this.records = records;
                this.context = context;
                this.listener = listener;
            }

        public List<Integer> getSelectedPositions()
            {
                return selectedPositions;
            }

        /**
         * Redraws no rows; checkboxes appear or hide when rows are next bound, and the selection
         * is left as it is.
         */
        public void setEditMode(boolean editMode)
            {
                this.editMode = editMode;
            }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
                return new ViewHolder(view);
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
            {
                Record record = records.get(position);
                holder.titleText.setText(record.getTitle());
                // A duration of 75000 ms, for example, shows as 01:15 after the date and two
                // spaces.
                holder.timeText.setText(TimeHelper.formatDate(record.getLastModified(), "yyyy-MM-dd HH:mm")
                        + "  " + TimeHelper.formatDuration(record.getDuration()));
                holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
                holder.checkBox.setChecked(selectedPositions.contains(position));
                // Set again on every bind and resolved at click time, so the handler sees the
                // row's current position.
                holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
            }

        private void onItemClicked(int position)
            {
                // A holder that is being removed or is not yet laid out reports NO_POSITION, and
                // the click is dropped.
                if (position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                if (!editMode)
                    {
                        listener.onItemClick(position);
                        return;
                    }
                // Integer.valueOf makes this remove(Object) rather than remove(int index); false
                // means the position was not ticked, so it is added, while true means it has just
                // been unticked.
                if (!selectedPositions.remove(Integer.valueOf(position)))
                    {
                        selectedPositions.add(position);
                    }
                notifyItemChanged(position);
            }

        @Override
        public int getItemCount()
            {
                return records.size();
            }

        public interface OnItemClickListener
            {
                void onItemClick(int position);
            }

        static class ViewHolder extends RecyclerView.ViewHolder
            {
                final TextView titleText;
                final TextView timeText;
                final CheckBox checkBox;

                ViewHolder(View view)
                    {
                        super(view);
                        titleText = view.findViewById(R.id.item_record_title);
                        timeText = view.findViewById(R.id.item_record_time);
                        checkBox = view.findViewById(R.id.item_record_check);
                    }
            }
    }
