/*
 * Shows one row per round of help: the row's label is numbered from one by its position, and its
 * body is built from that round's ShareHelpModel list. The helper lines are plain TextViews
 * created in code at bind time rather than inflated from a layout.
 */
package app.dictation.core.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.models.ShareHelpModel;

import java.util.ArrayList;
import java.util.Locale;

// 助力历史：每轮一行，列出该轮的助力好友
public class ShareHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final Context context;
        private final ArrayList<ArrayList<ShareHelpModel>> rounds;

        public ShareHistoryAdapter(Context context, ArrayList<ArrayList<ShareHelpModel>> rounds)
            {
                this.context = context;
                this.rounds = rounds;
            }

        @Override
        public int getItemCount()
            {
                return rounds.size();
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(context).inflate(R.layout.item_share_history, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // view; the child views are looked up again at each bind.
                return new RecyclerView.ViewHolder(view)
                    {
                    };
            }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
            {
                ((TextView) holder.itemView.findViewById(R.id.item_share_history_round)).setText(String.format(Locale.CHINA, "第%d轮助力", position + 1));
                // The label above uses position + 1, so position 0 reads 第1轮助力 and position 2
                // reads 第3轮助力.
                LinearLayout helpers = holder.itemView.findViewById(R.id.item_share_history_helpers);
                // A recycled row still holds the previous round's lines, so they are cleared
                // before this round's lines are added.
                helpers.removeAllViews();
                for (ShareHelpModel model : rounds.get(position))
                    {
                        TextView line = new TextView(context);
                        // One line per helper, giving the net name and then the coupon price, both
                        // through %s, so a null value prints as null.
                        line.setText(String.format("%s 助力%s元", model.getNetName(), model.getCouponPrice()));
                        helpers.addView(line);
                    }
            }
    }
