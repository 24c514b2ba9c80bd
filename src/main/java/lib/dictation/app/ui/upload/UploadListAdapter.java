/*
 * Lists the user's uploads and acts on taps in one of two modes. Normally a tap starts
 * DictationActivity for that upload. After setSelectionMode(true), a tap instead toggles the row's
 * position in selectedPositions and rebinds the row, so its check box follows. Callers read the
 * ticks through getSelectedPositions. The uploads list is shared with the caller, so changes to it
 * show after the usual notify calls.
 */
package lib.dictation.app.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.models.UploadCourseModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user's uploads. A click starts the dictation of that upload; in selection mode it ticks the row instead.
 */
public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.Holder>
    {
        private final Context context;
        private final ArrayList<UploadCourseModel> uploads;
        /**
         * Holds row positions, not upload ids, kept in ascending order by the TreeSet, so each one
         * refers to a row of uploads as it stood when ticked.
         */
        private final Set<Integer> selectedPositions = new TreeSet<>();
        private boolean selectionMode = false;

        public UploadListAdapter(Context context, ArrayList<UploadCourseModel> uploads)
            {
                this.context = context;
                this.uploads = uploads;
            }

        /** Entering or leaving selection mode clears the ticks. */
        public void setSelectionMode(boolean selectionMode)
            {
                this.selectionMode = selectionMode;
                selectedPositions.clear();
            }

        /**
         * Returns the live set, not a copy, so the caller sees later ticks and the clear done by
         * setSelectionMode.
         */
        public Set<Integer> getSelectedPositions()
            {
                return selectedPositions;
            }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                return new Holder(LayoutInflater.from(context).inflate(R.layout.item_upload_course, parent, false));
            }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position)
            {
                UploadCourseModel upload = uploads.get(position);
                holder.title.setText(upload.getTitle());
                holder.preview.setText(upload.getPreview());
                holder.time.setText(upload.getCreateTime());
                holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                holder.check.setChecked(selectedPositions.contains(position));
                // Reads the position when the row is clicked, not when it is bound, so the
                // listener follows the row if it has moved since binding.
                holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
            }

        private void onItemClick(int position)
            {
                if (selectionMode)
                    {
                        // remove returns false when the position was not ticked, and the position
                        // is then added. With ticks {2, 5}, tapping row 5 leaves {2}, and tapping
                        // row 7 gives {2, 5, 7}.
                        if (!selectedPositions.remove(position)) selectedPositions.add(position);
                        // Rebinding just this row updates its check box from the set.
                        notifyItemChanged(position);
                        return;
                    }
                UploadCourseModel upload = uploads.get(position);
                Intent intent = new Intent(context, DictationActivity.class);
                intent.putExtra("course_id", upload.getId());
                intent.putExtra("language", upload.getLanguage());
                // Uploads open as type 1 and carry their own language, whereas LessonFragment
                // sends type 2 with a fixed language.
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }

        @Override
        public int getItemCount()
            {
                return uploads.size();
            }

        /**
         * Finds the row's four views once per inflated row, so binding only sets values.
         */
        static class Holder extends RecyclerView.ViewHolder
            {
                final TextView title;
                final TextView preview;
                final TextView time;
                final CheckBox check;

                Holder(View view)
                    {
                        super(view);
                        title = view.findViewById(R.id.item_upload_title);
                        preview = view.findViewById(R.id.item_upload_preview);
                        time = view.findViewById(R.id.item_upload_time);
                        check = view.findViewById(R.id.item_upload_check);
                    }
            }
    }
