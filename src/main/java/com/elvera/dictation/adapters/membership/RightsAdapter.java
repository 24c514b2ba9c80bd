/*
 * Shows the string array R.array.membership_rights, one row per entry, each bound as the text of
 * the row's root TextView. The array is loaded when the adapter is attached to a RecyclerView, so
 * before that the count is zero.
 */
package com.elvera.dictation.adapters.membership;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;

// 会员权益：横向列表，每项一个占位图标和名称
public class RightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private String[] rights;

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
            {
                super.onAttachedToRecyclerView(recyclerView);
                // Resources are read here because the adapter has no Context of its own.
                rights = recyclerView.getResources().getStringArray(R.array.membership_rights);
            }

        @Override
        public int getItemCount()
            {
                // A null array, before attachment, means an empty list rather than a crash.
                return rights == null ? 0 : rights.length;
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_membership_right, parent, false);
                return new RecyclerView.ViewHolder(view)
                    {
                    };
            }

        /**
         * The cast requires the root view of item_membership_right to be a TextView.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
            {
                ((TextView) holder.itemView).setText(rights[position]);
            }
    }
