/*
 * Shows one book's literacy, writing or word table as a two-column grid of course previews, and
 * opens a dictation screen when a course is tapped. onCreate reads the book id and table type from
 * the intent, sets the title for that type, and wires the grid to an adapter over previewModels.
 * It then calls loadTextTable, which posts the book id and a table name as JSON. On success it
 * refills that same list and notifies the adapter on the UI thread. On failure it shows a short
 * toast.
 */
package com.elvera.dictation.activities.words;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.models.CoursePreviewModel;

import app.dictation.common.adapter.poetry.CoursePreviewAdapter;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

// 展示词语表的Activity
public class WordsActivity extends BaseActivity implements CoursePreviewAdapter.CourseClickListener {
    /**
     * Backing list handed to the adapter in onCreate. loadTextTable clears and refills it rather
     * than assigning a new list, so the reference the adapter received stays the one that changes.
     */
    private List<CoursePreviewModel> previewModels;
    private CoursePreviewAdapter adapter;
    private int bookId;
    /**
     * Selects the table. The values 0, 1 and 2 each map to a title in onCreate and a table_type in
     * loadTextTable. Any other value adds no table_type and leaves the title unchanged.
     */
    private int type = 0;

    private void loadTextTable() {
        HttpRequest<CoursePreviewModel> request = new HttpRequest<>(this, new ListResultCallback<CoursePreviewModel>() {
            @Override
            public void onFailure(String msg) {
                runOnUiThread(this::showLoadError);
            }

            @Override
            public void onSuccess(List<CoursePreviewModel> resultModels) {
                // The new results replace the old ones entirely, so an empty result empties the
                // grid once the adapter is notified.
                previewModels.clear();
                previewModels.addAll(resultModels);
                runOnUiThread(this::refreshAdapter);
            }

            private void showLoadError() {
                Toast.makeText(WordsActivity.this, "获取信息失败。", Toast.LENGTH_SHORT).show();
            }

            private void refreshAdapter () {
                adapter.notifyDataSetChanged();
            }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("book_id", bookId);
        // With type 1, for example, the body holds book_id plus "table_type": "write_table".
        switch (type) {
            case 0:
                params.put("table_type", "know_table");
                break;
            case 1:
                params.put("table_type", "write_table");
                break;
            case 2:
                params.put("table_type", "words_table");
                break;
        }
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.service.example/dictation/get_text_table").post(body).execute(CoursePreviewModel.class);
    }

    // 重写RecyclerView点击监听接口的事件，转到对应听写页面。
    @Override
    public void onItemClick(int position) {
        // When checkMembership() returns true the tap is ignored and no dictation screen starts.
        if (checkMembership()) {
            return;
        }
        // 获取course的id
        CoursePreviewModel model = previewModels.get(position);
        Intent intent = new Intent(this, DictationActivity.class);
        intent.putExtra("language", "chinese");
        intent.putExtra("course_id", model.getId());
        // The dictation type extra is always 0, whichever table this screen shows.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);

        // 通过Intent获取book_id
        Intent intent = getIntent();
        // A missing book_id becomes -1 and is still sent in the request as-is. A missing type
        // falls back to table 0.
        bookId = intent.getIntExtra("book_id", -1);
        type = intent.getIntExtra("type", 0);
        TextView titleText = findViewById(R.id.normal_top_bar_title);
        switch (type) {
            case 0:
                titleText.setText("识字表");
                break;
            case 1:
                titleText.setText("写字表");
                break;
            case 2:
                titleText.setText("词语表");
                break;
        }

        // 初始化RecyclerView、adapter等各项资源
        previewModels = new ArrayList<>();
        adapter = new CoursePreviewAdapter(previewModels, this);

        RecyclerView recyclerView = findViewById(R.id.words_recycler_view);
        // GridLayoutManager extends LinearLayoutManager, so the two-column grid can be held and
        // set to vertical through that type.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are in pixels. Even positions, the left column, get a 5 px right gap.
                // Every item except position 0 gets a 5 px top gap, so position 0 has top 0 and
                // position 1 has top 5.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.right = 5;
                } else outRect.right = 0;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                } else outRect.top = 5;
            }
        });
        loadTextTable();
    }
}
