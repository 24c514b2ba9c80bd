/*
 * Shows one tab of the home course pager as a vertical list, taking its adapter from MainActivity
 * by the tab index stored in its arguments. MainActivity holds the lists and adapters, so
 * refilling them there updates whichever page is on screen without recreating the fragment.
 */
package app.dictation.core.ui.main.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.main.MainActivity;

/**
 * 首页课外书的一页：tab 0 为课外拓展 (outclass)，tab 1 为升学必备 (upgrade)；列表由 MainActivity 持有
 */
public class CourseListFragment extends Fragment
    {
        public static CourseListFragment newInstance(int tab)
            {
                CourseListFragment fragment = new CourseListFragment();
                Bundle args = new Bundle();
                args.putInt("tab", tab);
                fragment.setArguments(args);
                return fragment;
            }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
            {
                // The cast requires the root of fragment_course_list to be a RecyclerView.
                RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_course_list, container, false);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                MainActivity activity = (MainActivity) requireActivity();
                // requireArguments throws if the fragment was not created through newInstance, and
                // the tab index is used directly as the position in MainActivity's adapter list.
                recyclerView.setAdapter(activity.getCourseAdapters().get(requireArguments().getInt("tab")));
                return recyclerView;
            }
    }
