/*
 * Binds each course preview in the caller's list to a row showing its title and author, and marks
 * as selected the row whose course id equals lastReadCourseId. A row click goes through onClick
 * with the holder's current adapter position. The base version passes that position to the
 * optional CourseClickListener, and subclasses override onClick to handle the click themselves.
 * The list is read directly in onBindViewHolder and getItemCount, so changes to it appear only
 * after the caller notifies the adapter.
 */
package app.dictation.common.adapter.poetry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.models.CoursePreviewModel;

import java.util.List;

/**
 * Course titles and authors; the last read course is drawn selected. Holds the caller's list.
 */
public class CoursePreviewAdapter extends RecyclerView.Adapter<CoursePreviewAdapter.ViewHolder>
    {
        /**
         * Protected so subclasses can map a clicked position back to its model. It is the caller's
         * own list object, kept by reference.
         */
        protected final List<CoursePreviewModel> courses;
        private CourseClickListener listener;
        /**
         * Compared with course ids, not positions, so the selected row follows its course when the
         * list is reordered. Setting it does not rebind any rows, so the highlight changes only
         * when rows are bound again.
         */
        private int lastReadCourseId = -1;

        public CoursePreviewAdapter(List<CoursePreviewModel> courses)
            {
                this.courses = courses;
            }

        public CoursePreviewAdapter(List<CoursePreviewModel> courses, CourseClickListener listener)
            {
                this(courses);
                this.listener = listener;
            }

        public void setOnCourseClickListener(CourseClickListener listener)
            {
                this.listener = listener;
            }

        public void setLastReadCourseId(int courseId)
            {
                lastReadCourseId = courseId;
            }

        /**
         * Hook for subclasses. In this version a null listener makes a click do nothing.
         */
        protected void onClick(View view, int position)
            {
                if (listener != null)
                    listener.onItemClick(position);
            }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_preview, parent, false);
                ViewHolder holder = new ViewHolder(view);
                // The position is read at click time rather than captured here, because a holder
                // is reused for different rows. It reflects the row the holder shows now, and it
                // is RecyclerView.NO_POSITION while the holder has no data position.
                view.setOnClickListener(v -> onClick(v, holder.getAdapterPosition()));
                return holder;
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
            {
                CoursePreviewModel course = courses.get(position);
                holder.title.setText(course.getTitle());
                holder.author.setText(course.getAuthor());
                holder.itemView.setSelected(course.getId() == lastReadCourseId);
            }

        @Override
        public int getItemCount()
            {
                return courses.size();
            }

        public interface CourseClickListener
            {
                void onItemClick(int position);
            }

        public static class ViewHolder extends RecyclerView.ViewHolder
            {
                final TextView title;
                final TextView author;

                ViewHolder(View view)
                    {
                        super(view);
                        title = view.findViewById(R.id.course_preview_title);
                        author = view.findViewById(R.id.course_preview_author);
                    }
            }
    }
