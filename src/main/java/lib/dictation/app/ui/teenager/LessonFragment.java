/*
 * Shows the lessons of one part as a list and opens dictation for a tapped lesson. setPartId puts
 * the part id in the fragment's arguments, and loadLessons posts it to the server and fills the
 * lessons list that the adapter displays. Because lessons is a fragment field, it outlives the
 * view: a recreated view gets a new adapter over the same list and reloads only when that list is
 * still empty. Taps come back through onItemClick, which passes the membership gate before
 * starting DictationActivity.
 */
package lib.dictation.app.ui.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.models.CoursePreviewModel;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;

import app.dictation.common.adapter.poetry.CoursePreviewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

/**
 * The lessons of one part of an outside-class book; a lesson opens dictation for members.
 */
public class LessonFragment extends Fragment implements CoursePreviewAdapter.CourseClickListener
    {
        private final ArrayList<CoursePreviewModel> lessons = new ArrayList<>();
        private CoursePreviewAdapter adapter;

        /**
         * Must be called before the view is created, because loadLessons reads part_id with
         * requireArguments, which fails when no arguments are set.
         */
        public void setPartId(int partId)
            {
                Bundle args = new Bundle();
                args.putInt("part_id", partId);
                setArguments(args);
            }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                RecyclerView list = new RecyclerView(requireActivity());
                list.setLayoutManager(new LinearLayoutManager(requireActivity()));
                adapter = new CoursePreviewAdapter(lessons, this);
                list.setAdapter(adapter);
                // An empty answer from the server leaves the list empty, so such a part is fetched
                // again each time the view is created.
                if (lessons.isEmpty())
                    loadLessons();
                return list;
            }

        private void loadLessons()
            {
                HttpRequest<CoursePreviewModel> request = new HttpRequest<>(requireContext(), new ListResultCallback<CoursePreviewModel>()
                    {
                        @Override
                        public void onSuccess(List<CoursePreviewModel> list)
                            {
                                // Replaces the contents rather than appending to them, so a
                                // repeated load does not duplicate rows.
                                lessons.clear();
                                lessons.addAll(list);
                                adapter.notifyDataSetChanged();
                            }

                        @Override
                        public void onFailure(String message)
                            {
                                // The answer can arrive after the fragment has left its activity;
                                // the toast is then dropped instead of failing the cast.
                                if (getActivity() != null)
                                    ((BaseActivity) getActivity()).showToastOnUiThread(message);
                            }
                    });
                // Builds a JSON body with the single key part_id, for example {"part_id":7} for
                // part 7.
                String body = JSON.toJSONString(Collections.singletonMap("part_id", requireArguments().getInt("part_id")));
                request.url("https://www.dictation.example/dictation/get_text_extra")
                        .post(RequestBody.Companion.create(body, HttpRequest.JSON_MEDIA_TYPE))
                        .execute(CoursePreviewModel.class);
            }

        @Override
        public void onItemClick(int position)
            {
                BaseActivity activity = (BaseActivity) requireActivity();
                // checkMembership returns true when the user must not go on, as when logged out or
                // not a member, and it starts login or shows a prompt itself.
                if (activity.checkMembership())
                    return;
                Intent intent = new Intent(activity, DictationActivity.class);
                intent.putExtra("course_id", lessons.get(position).getId());
                intent.putExtra("type", 2);
                intent.putExtra("language", "chinese");
                startActivity(intent);
            }
    }
