/*
 * Lists the courses of one part of an out-of-class book and opens dictation for a tapped course.
 * The book model arrives as a serializable intent extra, and its first part is shown and loaded on
 * create. Picking another part in PopupPoetrySelectionView calls back into onPartSelected, which
 * updates currentPartId and requests again. Each request posts the part id as JSON and, on reply,
 * refills the single courses list that the adapter and layout manager share. currentPartId is the
 * shared state that lets replies for a part no longer chosen be dropped.
 */
package com.elvera.dictation.activities.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.bean.LastReadCourse;
import com.elvera.dictation.models.CoursePreviewModel;
import com.elvera.dictation.models.OutsideClassModel;
import com.elvera.dictation.models.OutsideClassPartModel;

import app.dictation.common.adapter.poetry.CoursePreviewAdapter;
import app.dictation.common.util.LayoutManagerFactory;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;
import app.dictation.common.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class PoetryActivity extends BaseActivity implements PopupPoetrySelectionView.OnPartSelectListener, CoursePreviewAdapter.CourseClickListener {

    private PopupPoetrySelectionView partSelectionPopup;
    private Button chooseButton;

    private CoursePreviewAdapter courseAdapter;
    /**
     * The same instance is handed to the adapter and to LayoutManagerFactory, so it is only
     * cleared and refilled, never replaced.
     */
    private ArrayList<CoursePreviewModel> courses;

    /**
     * Stays -1 until onCreate sets the first part's id; request callbacks compare their own part
     * id against it.
     */
    private int currentPartId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poetry);
        RecyclerView recyclerView=findViewById(R.id.poetry_recycler_view);
        TextView poetryTitle=findViewById(R.id.poetry_title);
        TextView poetryDescription=findViewById(R.id.poetry_description);
        chooseButton=findViewById(R.id.poetry_choose_button);
        ImageView poetryImageView=findViewById(R.id.poetry_image);

        Intent intent=getIntent();
        // The "model" extra is required, and its part list must hold at least one part, since
        // get(0) is called on it below.
        OutsideClassModel courseModel= (OutsideClassModel) intent.getSerializableExtra("model");
        String titlename=intent.getStringExtra("title");
        if(titlename!=null){
            setTitleText(titlename);
        }

        poetryTitle.setText(courseModel.getBookTitle());
        poetryDescription.setText(courseModel.getBookSlogan());
        Glide.with(this)
                .load(courseModel.getBookImage())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(poetryImageView);


        //设置弹出部件
        ArrayList<OutsideClassPartModel> parts=new ArrayList<>(courseModel.getBookPart());
        partSelectionPopup=new PopupPoetrySelectionView(this);
        partSelectionPopup.setListener(this);
        partSelectionPopup.setParts(parts);
        // 去掉名称中的全角括号部分
        String title= courseModel.getBookPart().get(0).getPartName().replaceAll("（[^（^）]*）", "");
        // The regex strips each full-width-parenthesised segment that has no nested brackets, so
        // "Part One（Grade 3）" shows as "Part One".
        chooseButton.setText(title);

        //设置recyclerView
        courses=new ArrayList<>();
        courseAdapter=new CoursePreviewAdapter(courses);
        courseAdapter.setOnCourseClickListener(this);
        recyclerView.setLayoutManager(LayoutManagerFactory.create(this,courses));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this));
        recyclerView.setAdapter(courseAdapter);

       // Set before the request so the callback's comparison sees this part as current.
       this. currentPartId=courseModel.getBookPart().get(0).getPartId();
        requestCourses(currentPartId);

    }

    private void requestCourses(int partId) {
        HttpRequest<CoursePreviewModel> httpRequest=new HttpRequest<>(this, new ListResultCallback<CoursePreviewModel>() {
            private void deliverCourses(List list){
                showCourses(list);

            }
            @Override
            public void onSuccess(List<CoursePreviewModel> list) {
                // A reply for a part that is no longer chosen is dropped.
                if (partId != currentPartId) return;
                // The check runs on the callback's thread; delivery moves to the UI thread because
                // showCourses changes adapter data.
                PoetryActivity.this.runOnUiThread(() -> deliverCourses(list));
            }

            @Override
            public void onFailure(String message) {
                if (partId != currentPartId) return;
                // The chosen part's courses could not be had: the list no longer shows another part's.
                PoetryActivity.this.runOnUiThread(() -> deliverCourses(new ArrayList<>()));
                showToastOnUiThread(message);
            }


        });


        Map<String,Object> args=new HashMap<>();
        args.put("part_id",partId);
        // The body is the JSON object holding only part_id, e.g. {"part_id":7} for part 7.
        RequestBody requestBody= RequestBody.Companion.create(JSON.toJSONString(args), HttpRequest.JSON_MEDIA_TYPE);
        httpRequest.url("https://www.dictation.example/dictation/get_text_extra").post(requestBody).execute(CoursePreviewModel.class);


    }

    /**
     * Refills in place and redraws every row, replacing whatever the previous part showed.
     */
    private void showCourses(List<CoursePreviewModel> list){
        courses.clear();
        courses.addAll(list);
        courseAdapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate on first show and again on each return, e.g. back from
        // DictationActivity, so the highlighted course follows the stored last read course.
        LastReadCourse course = LocalDataHelper.getLastChineseCourse(this);
        // With no stored course, the adapter keeps any earlier highlight.
        if (course == null) {
            //当没有最近阅读时直接返回
            return;
        }

        courseAdapter.setLastReadCourseId(course.getId());
        courseAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(int position) {

        // When checkMembership returns true, the tap is dropped without opening dictation.
        if (checkMembership()) {
            return;
        }

        CoursePreviewModel course = courses.get(position);
        Intent intent = new Intent(this, DictationActivity.class);
        intent.putExtra("course_id", course.getId());
        // type 2 and language "chinese" are fixed for every course opened from this screen.
        intent.putExtra("type", 2);
        intent.putExtra("language", "chinese");

        startActivity(intent);

    }

    public void chooseBook(View view) {
        partSelectionPopup.showPopupWindow();
    }

    @Override
    public void onPartSelected(OutsideClassPartModel part) {
        // Updated before requesting, so a reply still pending for the old part is discarded when
        // it arrives.
        currentPartId = part.getPartId();
        requestCourses(currentPartId);

        String title= part.getPartName().replaceAll("（[^（^）]*）", "");
        chooseButton.setText(title);
    }
}
