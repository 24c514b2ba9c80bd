/*
 * Binds each Text of the course to one row that shows its getString() value. The course's list is
 * fetched again on every count and bind, so replacing or changing that list shows up once the
 * adapter is notified, and there is no copy to keep in step.
 */
package base.common.core.ui.dictation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.bean.Text;
import com.elvera.dictation.models.CourseModel;

/**
 * The sentences of the course, one row each; reads the course's list at every refresh.
 */
public class CourseContentAdapter extends RecyclerView.Adapter<CourseContentAdapter.Holder>
    {
        private final CourseModel course;

        public CourseContentAdapter(CourseModel course)
            {
                this.course = course;
            }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_content, parent, false));
            }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position)
            {
                // RecyclerView only binds positions below getItemCount(), so the list is non-null
                // whenever this runs.
                Text text = course.getList().get(position);
                holder.sentence.setText(text.getString());
            }

        @Override
        public int getItemCount()
            {
                // A null list counts as zero rows, so no bind happens for it.
                return course.getList() == null ? 0 : course.getList().size();
            }

        static class Holder extends RecyclerView.ViewHolder
            {
                final TextView sentence;

                Holder(View view)
                    {
                        super(view);
                        sentence = view.findViewById(R.id.item_course_content_text);
                    }
            }
    }
