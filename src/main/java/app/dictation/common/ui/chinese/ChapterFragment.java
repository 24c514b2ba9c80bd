/*
 * Builds one pager page as a bare vertical RecyclerView. Its adapter comes from the hosting
 * ChineseActivity, looked up by the page position stored in the arguments. The fragment keeps no
 * list of its own, and onCreateView casts its activity, so it must be hosted by ChineseActivity.
 */
package app.dictation.common.ui.chinese;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.activities.chinese.ChineseActivity;

/**
 * One unit page of ChineseActivity: the list of that unit's lessons.
 */
public class ChapterFragment extends Fragment
    {
        public static ChapterFragment newInstance(int position)
            {
                ChapterFragment fragment = new ChapterFragment();
                Bundle args = new Bundle();
                // The position is kept in the arguments rather than a field, so it is still there
                // when the system recreates the fragment.
                args.putInt("position", position);
                fragment.setArguments(args);
                return fragment;
            }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                ChineseActivity activity = (ChineseActivity) requireActivity();
                RecyclerView list = new RecyclerView(activity);
                list.setLayoutManager(new LinearLayoutManager(activity));
                list.setAdapter(activity.getLessonAdapter(requireArguments().getInt("position")));
                return list;
            }
    }
