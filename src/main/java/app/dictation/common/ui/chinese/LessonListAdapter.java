/*
 * Reuses the course preview rows for one unit's lessons and replaces the click behaviour. Instead
 * of calling a listener, it starts DictationActivity for the clicked lesson. The view's context is
 * cast to BaseActivity, so the list must be shown inside one.
 */
package app.dictation.common.ui.chinese;

import android.content.Intent;
import android.view.View;

import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.models.CoursePreviewModel;

import app.dictation.common.adapter.poetry.CoursePreviewAdapter;

import java.util.List;

/**
 * The lessons of one unit of a Chinese book; a lesson opens dictation for members.
 */
public class LessonListAdapter extends CoursePreviewAdapter
    {
        public LessonListAdapter(List<CoursePreviewModel> lessons)
            {
                super(lessons);
            }

        public List<CoursePreviewModel> getLessons()
            {
                return courses;
            }

        @Override
        protected void onClick(View view, int position)
            {
                BaseActivity activity = (BaseActivity) view.getContext();
                // When checkMembership() returns true, the click stops here and no dictation
                // screen opens.
                if (activity.checkMembership())
                    return;
                Intent intent = new Intent(activity, DictationActivity.class);
                // The extras carry the lesson's id, the language key and type 0 for
                // DictationActivity to read.
                intent.putExtra("course_id", courses.get(position).getId());
                intent.putExtra("language", "chinese");
                intent.putExtra("type", 0);
                activity.startActivity(intent);
            }
    }
