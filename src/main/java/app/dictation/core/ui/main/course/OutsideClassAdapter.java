/*
 * Binds each outside-class book in the given list to a row with its cover, title and slogan,
 * loading the cover through Glide with the adapter's context. A row click opens a book screen
 * chosen from the book's jump page value and passes the whole model and its title as extras. The
 * same context loads the images and starts the book screens.
 */
package app.dictation.core.ui.main.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.poetry.PoetryActivity;
import com.elvera.dictation.activities.teenager.TeenagerActivity;
import com.elvera.dictation.models.OutsideClassModel;

import java.util.ArrayList;

/**
 * 课外书列表：点击按 jump_page 打开诗词页 (1) 或分册页 (2)
 */
public class OutsideClassAdapter extends RecyclerView.Adapter<OutsideClassAdapter.ViewHolder>
    {
        private final Context context;
        private final ArrayList<OutsideClassModel> models;

        public OutsideClassAdapter(Context context, ArrayList<OutsideClassModel> models)
            {
                this.context = context;
                this.models = models;
            }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outside_class, parent, false);
                return new ViewHolder(view);
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
            {
                OutsideClassModel model = models.get(position);
                holder.title.setText(model.getBookTitle());
                holder.slogan.setText(model.getBookSlogan());
                // Glide is tied to the adapter's context, so requests follow that context's
                // lifecycle. Loading into a reused ImageView cancels any earlier load for that
                // view.
                Glide.with(context).load(model.getBookImage()).into(holder.image);
                // The listener captures the model bound now and is replaced on every bind, so a
                // click always opens the book the row currently shows.
                holder.itemView.setOnClickListener(v -> openBook(model));
            }

        private void openBook(OutsideClassModel model)
            {
                // Only the value 2 picks TeenagerActivity; 1 and every other value open
                // PoetryActivity.
                Class<?> page = model.getJumpPage() == 2 ? TeenagerActivity.class : PoetryActivity.class;
                Intent intent = new Intent(context, page);
                // Putting the model as an extra requires OutsideClassModel to be Serializable or
                // Parcelable.
                intent.putExtra("model", model);
                intent.putExtra("title", model.getBookTitle());
                context.startActivity(intent);
            }

        @Override
        public int getItemCount()
            {
                return models.size();
            }

        static class ViewHolder extends RecyclerView.ViewHolder
            {
                final ImageView image;
                final TextView title;
                final TextView slogan;

                ViewHolder(View view)
                    {
                        super(view);
                        image = view.findViewById(R.id.outside_class_image);
                        title = view.findViewById(R.id.outside_class_title);
                        slogan = view.findViewById(R.id.outside_class_slogan);
                    }
            }
    }
