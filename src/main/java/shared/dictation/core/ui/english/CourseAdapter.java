/*
 * Adapts the shared course preview list to English books by reporting course ids instead of bare
 * positions.
 */
package shared.dictation.core.ui.english;

import com.elvera.dictation.models.CoursePreviewModel;

import app.dictation.common.adapter.poetry.CoursePreviewAdapter;

import java.util.List;

/**
 * An English book's courses; a click reports the course id and its index.
 */
public class CourseAdapter extends CoursePreviewAdapter
    {
        public CourseAdapter(List<CoursePreviewModel> courses)
            {
                super(courses);
            }

        public void setListener(CourseClickListener listener)
            {
                // The tapped position is turned into the course at that index: a tap on row 2
                // calls onCourseClick(courses.get(2).getId(), 2).
                setOnCourseClickListener(position -> listener.onCourseClick(courses.get(position).getId(), position));
            }

        public void setSelectedCourseId(int courseId)
            {
                setLastReadCourseId(courseId);
            }

        public interface CourseClickListener
            {
                void onCourseClick(int courseId, int index);
            }
    }
