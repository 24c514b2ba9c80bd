/*
 * getItemCount adds one row to the texts, and getItemViewType marks row 0 as type 0.
 * onCreateViewHolder picks the image or the text layout from that type, so row n shows texts.get(n
 * - 1).
 */
package shared.dictation.core.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvera.dictation.R;
import com.elvera.dictation.bean.Text;

import java.util.List;

// 一条听写记录：首行是拍下的默写图片，其后每句一行
public class HistoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final Context context;
        private final List<Text> texts;
        /**
         * Not final, so setImagePath can replace it. Because setImagePath does not notify, a new
         * path shows only when row 0 is bound again.
         */
        private String imagePath;

        public HistoryItemAdapter(Context context, List<Text> texts, String imagePath)
            {
                this.context = context;
                this.texts = texts;
                this.imagePath = imagePath;
            }

        public void setImagePath(String imagePath)
            {
                this.imagePath = imagePath;
            }

        @Override
        public int getItemViewType(int position)
            {
                return position == 0 ? 0 : 1;
            }

        @Override
        public int getItemCount()
            {
                // With 3 texts there are 4 rows; with no texts the list still holds the image row
                // alone.
                return texts.size() + 1;
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                int layout = viewType == 0 ? R.layout.item_history_image : R.layout.item_history_text;
                View view = LayoutInflater.from(context).inflate(layout, parent, false);
                return new RecyclerView.ViewHolder(view)
                    {
                    };
            }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
            {
                if (position == 0)
                    {
                        // The casts rely on the root of item_history_image being an ImageView and
                        // the root of item_history_text being a TextView.
                        ImageView image = (ImageView) holder.itemView;
                        // A null or empty path hides row 0 and skips the Glide load.
                        boolean hasImage = imagePath != null && !imagePath.equals("");
                        image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                        if (hasImage)
                            {
                                Glide.with(context).load(imagePath).into(image);
                            }
                        return;
                    }
                ((TextView) holder.itemView).setText(texts.get(position - 1).getString());
            }
    }
