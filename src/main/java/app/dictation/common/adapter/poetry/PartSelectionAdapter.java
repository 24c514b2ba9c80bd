/*
 * Lists each part by name and keeps one selected position, which starts at -1 so that no row is
 * selected until the user clicks. A click stores the holder's current position and rebinds every
 * row, so onBindViewHolder clears the old mark and sets the new one. Callers read the choice
 * through getSelectedPosition.
 */
package app.dictation.common.adapter.poetry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.models.OutsideClassPartModel;

import java.util.List;

/**
 * The parts of an outside-class book; a click selects one (-1 = none yet).
 */
public class PartSelectionAdapter extends RecyclerView.Adapter<PartSelectionAdapter.ViewHolder>
    {
        private final List<OutsideClassPartModel> parts;
        /**
         * An index into parts, not a part itself. -1 means nothing has been chosen, so callers
         * must check for it before indexing the list.
         */
        private int selectedPosition = -1;

        public PartSelectionAdapter(List<OutsideClassPartModel> parts)
            {
                this.parts = parts;
            }

        public int getSelectedPosition()
            {
                return selectedPosition;
            }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection, parent, false);
                ViewHolder holder = new ViewHolder(view);
                view.setOnClickListener(v ->
                    {
                        selectedPosition = holder.getAdapterPosition();
                        // All rows are rebound because the previously selected row must lose its
                        // mark too, and only its position is known, not its holder.
                        notifyDataSetChanged();
                    });
                return holder;
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
            {
                holder.name.setText(parts.get(position).getPartName());
                // The selection is drawn through the name view's selected state, not the whole
                // row's.
                holder.name.setSelected(position == selectedPosition);
            }

        @Override
        public int getItemCount()
            {
                return parts.size();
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
