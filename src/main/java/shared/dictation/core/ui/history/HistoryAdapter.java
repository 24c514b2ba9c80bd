/*
 * Binds each history record's title, preview and finish time into item_history rows, and reports
 * taps by history id rather than by row position.
 */
package shared.dictation.core.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.models.HistoryModel;

import java.util.List;

// 听写历史列表：点击一行交给 HistoryClickListener
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final Context context;
        /**
         * Kept by reference, so the caller may change it and then notify the adapter; getItemCount
         * reads its size each time.
         */
        private final List<HistoryModel> histories;
        private final HistoryClickListener listener;

        public interface HistoryClickListener
            {
                void onHistoryClick(int id);
            }

        public HistoryAdapter(Context context, List<HistoryModel> histories, HistoryClickListener listener)
            {
                this.context = context;
                this.histories = histories;
                this.listener = listener;
            }

        @Override
        public int getItemCount()
            {
                return histories.size();
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. It
                // caches no views, and each bind looks them up again.
                return new RecyclerView.ViewHolder(view)
                    {
                    };
            }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
            {
                HistoryModel model = histories.get(position);
                ((TextView) holder.itemView.findViewById(R.id.item_history_title)).setText(model.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.item_history_preview)).setText(model.getPreview());
                ((TextView) holder.itemView.findViewById(R.id.item_history_time)).setText(model.getFinishTime());
                // The listener is set again on every bind, so a recycled row reports the id of the
                // record it now shows.
                holder.itemView.setOnClickListener(v -> listener.onHistoryClick(model.getHistoryId()));
            }
    }
