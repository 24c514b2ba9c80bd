/*
 * Lists the user's uploads fetched from the server and lets the user pick rows and delete them.
 * The uploads list is the same instance the UploadListAdapter shows. Each fetch empties and
 * refills it in place, then posts notifyDataSetChanged to the UI thread. Deleting runs through
 * several steps: edit mode turns on selection, deleteMineUpload asks for confirmation, and
 * triggerDelete posts the selected ids. On success the activity leaves edit mode and fetches the
 * list again.
 */
package com.elvera.dictation.activities.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.Empty;
import com.elvera.dictation.models.UploadCourseModel;

import lib.dictation.app.ui.upload.UploadListAdapter;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class MineUploadActivity extends BaseActivity {

    private static final String TAG = MineUploadActivity.class.getSimpleName();
    private RecyclerView uploadListView;
    private UploadListAdapter uploadAdapter;
    private List<UploadCourseModel> uploads;
    private ImageView editButton;
    private Button deleteButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_upload);
        editButton = findViewById(R.id.mine_upload_edit_button);
        deleteButton = findViewById(R.id.mine_upload_delete_button);

        uploadListView = findViewById(R.id.mine_upload_course_list_view);
        uploadListView.setLayoutManager(new LinearLayoutManager(this));

        uploads = new ArrayList<>();
        // The list is passed as a raw ArrayList because the adapter takes that type. Sharing this
        // one instance is what lets the callbacks update the adapter just by changing uploads.
        uploadAdapter = new UploadListAdapter(this, (ArrayList) uploads);
        uploadListView.setAdapter(uploadAdapter);

        // The list starts empty and is filled only when the fetch callback succeeds.
        fetchUploads();
    }

    /**
     * Static accessors and wrappers that the callbacks below use to reach the activity's state and
     * private methods.
     */
    public static List getUploads(MineUploadActivity mineUploadActivity) {
        return mineUploadActivity.uploads;
    }

    public static UploadListAdapter getUploadAdapter(MineUploadActivity mineUploadActivity) {
        return mineUploadActivity.uploadAdapter;
    }

    public static void showError(MineUploadActivity mineUploadActivity, String message) {
        mineUploadActivity.showToastOnUiThread(message);
    }

    public static void triggerDelete(MineUploadActivity activity) {
        activity.deleteSelectedUploads();
    }

    public static String getTag() {
        return TAG;
    }

    public static void applyEditMode(MineUploadActivity activity, boolean isEditMode) {
        activity.setEditMode(isEditMode);
    }

    public static void reloadUploads(MineUploadActivity activity) {
        activity.fetchUploads();
    }

    private class UploadFetchCallback implements ListResultCallback<UploadCourseModel> {


        public UploadFetchCallback() {

        }

        @Override
        public void onFailure(String message) {
            // A failed fetch leaves the list as it was and shows a toast on the UI thread.
            showError(MineUploadActivity.this, "获取信息失败，请确保网络畅通。");
        }

        @Override
        public void onSuccess(List<UploadCourseModel> list) {
            // The contents are replaced rather than the reference, so the adapter keeps the list
            // it was built with. Only the redraw is posted to the UI thread.
            getUploads(MineUploadActivity.this).clear();
            getUploads(MineUploadActivity.this).addAll(list);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUploadAdapter(MineUploadActivity.this).notifyDataSetChanged();
                }
            });
        }
    }

    private void fetchUploads() {
        HttpRequest request = new HttpRequest<UploadCourseModel>(this, new UploadFetchCallback());
        request.withToken()
                .url("https://www.service.example/dictation/get_uploads")
                .get()
                .execute(UploadCourseModel.class);
    }

    public void deleteMineUpload(View view) {
        // If no row is selected, pressing delete just leaves edit mode and sends no request.
        if (uploadAdapter.getSelectedPositions().isEmpty()) {
            setEditMode(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("删除上传内容会同时删除已上传的作业信息，是否删除选中的记录？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MineUploadActivity.triggerDelete(MineUploadActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Edit mode hides the edit icon and shows the delete button, and normal mode does the reverse.
     * The full redraw lets every row show or hide its selection state.
     */
    private void setEditMode(boolean isEditMode) {
        editButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        uploadAdapter.setSelectionMode(isEditMode);
        uploadAdapter.notifyDataSetChanged();
    }

    public void editMineUpload(View view) {
        setEditMode(true);
    }

    private void deleteSelectedUploads() {
        HttpRequest request = new HttpRequest(this, new ObjectResultCallback<Empty>() {
            @Override
            public void onFailure(String message) {
                // A failed delete is only logged. Edit mode, the selection and the list all stay
                // as they were.
                Log.i(getTag(), "onFail: ");
            }

            @Override
            public void onSuccess(Empty result) {
                Log.i(getTag(), "onSuccess: ");
                // These two posts run in the order they were posted. Edit mode is therefore
                // switched off before the new fetch starts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyEditMode(MineUploadActivity.this, false);
                    }
                });
                runOnUiThread(() -> reloadUploads(MineUploadActivity.this));
            }
        });

        Map<String, List> params = new HashMap<>();
        List<Integer> uploadIds = new ArrayList<>();
        // Selected positions are indexes into uploads and must still match the list the user saw.
        // For example, positions 0 and 2 with ids 7 and 9 produce the body {"upload_ids":[7,9]}.
        for (int index : uploadAdapter.getSelectedPositions()) {
            uploadIds.add(uploads.get(index).getId());
        }
        params.put("upload_ids", uploadIds);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.service.example/dictation/del_uploads")
                .post(body)
                .withToken()
                .execute(Empty.class);
    }
}
