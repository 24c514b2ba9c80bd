/*
 * Creates a new text upload or edits an existing one, holding a title, content and a language
 * choice. The intent's course_id picks the mode. A missing id or -1 starts blank, -2 starts a new
 * upload prefilled from the "lists" extra and reports steps to CameraHelper, and any other id
 * loads that upload for editing. confirm checks the inputs, then sends an update or a new upload.
 * A new upload's success closes the camera screens and offers to start dictation with the returned
 * id.
 */
package com.elvera.dictation.activities.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.camera.RecordCameraActivity;
import com.elvera.dictation.activities.camera.RecordCameraResultActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.bean.Text;
import com.elvera.dictation.models.CourseModel;
import com.elvera.dictation.models.UploadResultModel;

import app.dictation.core.util.net.CameraHelper;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class UploadActivity extends BaseActivity {

    private static final String TAG = UploadActivity.class.getSimpleName();
    private EditText titleEdit;
    private EditText contentEdit;
    private RadioButton chineseRadio;
    private RadioButton englishRadio;
    /**
     * -1 means no choice yet, which confirm rejects. 0 means Chinese and 1 means English, and any
     * value other than 0 is sent as "english".
     */
    private int language = -1;
    private boolean editMode = false;
    /**
     * Holds the intent's course_id: -1 for a blank new upload, -2 for content passed in, and
     * otherwise the id of the upload being edited.
     */
    private int courseId = -1;
    private boolean loaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        titleEdit = findViewById(R.id.upload_title_view);
        contentEdit = findViewById(R.id.upload_content_view);
        chineseRadio = findViewById(R.id.upload_language_selection_radio_chinese);
        englishRadio = findViewById(R.id.upload_language_selection_radio_english);

        // The button being checked sets the language; the partner it unchecks leaves it alone.
        chineseRadio.setOnCheckedChangeListener(this::onChineseChecked);
        englishRadio.setOnCheckedChangeListener(this::onEnglishChecked);

        Intent intent = getIntent();
        // Without an intent the screen stays as a blank new upload.
        if (intent == null)
            return;
        courseId = intent.getIntExtra("course_id", -1);
        if (courseId == -1) {
            return;
        }
        // -2: the content lines are passed in with the intent instead of being loaded
        if (courseId == -2) {
            // When course_id is -2, the intent must also carry the "lists" extra, because
            // fillContent iterates it.
            fillContent(intent.getStringArrayListExtra("lists"));
            return;
        }
        // Edit mode is set only on this path, so confirm sends set_upload only for ids loaded from
        // the server.
        editMode = true;
        loadUpload();
    }

    /**
     * Static accessors and wrappers that the inner callbacks and dialog listeners use to reach
     * this activity.
     */
    public static void showError(UploadActivity uploadActivity, String message) {
        uploadActivity.showToastOnUiThread(message);
    }

    public static EditText getTitleEdit(UploadActivity uploadActivity) {
        return uploadActivity.titleEdit;
    }

    public static EditText getContentEdit(UploadActivity uploadActivity) {
        return uploadActivity.contentEdit;
    }

    public static RadioButton getChineseRadio(UploadActivity uploadActivity) {
        return uploadActivity.chineseRadio;
    }

    public static RadioButton getEnglishRadio(UploadActivity uploadActivity) {
        return uploadActivity.englishRadio;
    }

    public static void showStartDialog(UploadActivity uploadActivity, int id) {
        uploadActivity.showStartDictationDialog(id);
    }

    public static void showMessage(UploadActivity uploadActivity, String message) {
        uploadActivity.showToastOnUiThread(message);
    }

    public static int getLanguage(UploadActivity uploadActivity) {
        return uploadActivity.language;
    }

    public class CourseLoadCallback implements ObjectResultCallback<CourseModel> {

        private CourseLoadCallback() {

        }

        @Override
        public void onFailure(String message) {
            showError(UploadActivity.this, "加载信息失败，请重试");
        }

        /**
         * Joins the course's texts with ";" after each one, so "a" and "b" become "a;b;". A
         * language equal to "chinese" checks the Chinese radio, and any other value checks
         * English. That check fires its listener, which sets language.
         */
        private void bindCourse(CourseModel model) {
            getTitleEdit(UploadActivity.this).setText(model.getTitle());

            StringBuilder builder = new StringBuilder();
            for (Text text : model.getList()) {
                builder.append(text.getString());
                builder.append(";");
            }
            getContentEdit(UploadActivity.this).setText(builder);
            if (model.getLanguage().equals("chinese")) {
                getChineseRadio(UploadActivity.this).setChecked(true);
            } else {
                getEnglishRadio(UploadActivity.this).setChecked(true);
            }
        }

        @Override
        public void onSuccess(CourseModel course) {
            // Binding touches views, so it is posted to the UI thread.
            runOnUiThread(() -> bindCourse(course));
        }
    }

    private void updateUpload() {
        HttpRequest request = new HttpRequest<UploadResultModel>(this, new ObjectResultCallback<UploadResultModel>() {
            @Override
            public void onFailure(String message) {
                showMessage(UploadActivity.this, message);
            }

            @Override
            public void onSuccess(UploadResultModel result) {
                showMessage(UploadActivity.this, "修改成功");
                // Returns a result code to the caller before closing, once the update succeeds.
                setResult(10087);
                finish();
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("upload_id", courseId);
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("language", language == 0 ? "chinese" : "english");
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.service.example/dictation/set_upload")
                .withToken()
                .post(body)
                .execute(UploadResultModel.class);
    }

    private void onChineseChecked(CompoundButton compoundButton, boolean isChecked) {
        // Only the button being checked sets the language, not the partner it unchecks.
        if (!isChecked) return;
        language = 0;
        if (courseId == -2) {
            CameraHelper.onChineseSelected(this);
        }
    }

    private void onEnglishChecked(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked) return;
        language = 1;
        if (courseId == -2) {
            CameraHelper.onEnglishSelected(this);
        }
    }

    /**
     * Puts ";" and a newline after each line, so ["a", "b"] becomes "a;\nb;\n".
     */
    private void fillContent(ArrayList<String> lists) {
        StringBuilder builder = new StringBuilder();
        for (String content : lists) {
            builder.append(content);
            builder.append(";\n");
        }
        contentEdit.setText(builder);
    }

    private void loadUpload() {
        HttpRequest request = new HttpRequest<CourseModel>(this, new CourseLoadCallback());
        Map<String, Object> params = new HashMap<>();
        params.put("upload_id", courseId);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.service.example/dictation/get_upload")
                .withLoading("正在加载...")
                .withToken()
                .post(body)
                .execute(CourseModel.class);
    }


    @Override
    public void back(View view) {
        finish();
    }

    public void confirm(View view) {
        // Only an exactly empty title or content is rejected, so text made only of whitespace
        // passes.
        if ("".equals(titleEdit.getText().toString())) {
            showToastOnUiThread("请输入标题");
            return;
        }
        if ("".equals(contentEdit.getText().toString())) {
            showToastOnUiThread("请输入内容");
            return;
        }
        if (language == -1) {
            showToastOnUiThread("请选择科目");
            return;
        }
        if (editMode) {
            updateUpload();
        } else {
            submitNewUpload();
        }
    }

    private class UploadSubmitCallback implements ObjectResultCallback<UploadResultModel> {

        public UploadSubmitCallback() {

        }

        @Override
        public void onFailure(String message) {
            showMessage(UploadActivity.this, message);
        }

        private void handleUploadResult(UploadResultModel result) {
            showStartDialog(UploadActivity.this, result.getUploadId());
        }

        @Override
        public void onSuccess(UploadResultModel result) {
            runOnUiThread(() -> handleUploadResult(result));
        }
    }

    private void submitNewUpload() {
        // CameraHelper is told about the submit before the request is sent, whatever the request's
        // outcome.
        if (this.courseId == -2) {
            CameraHelper.onUploadSubmitted(this);
        }
        HttpRequest request = new HttpRequest<UploadResultModel>(this, new UploadSubmitCallback());
        Map<String, Object> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("language", language == 0 ? "chinese" : "english");
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.service.example/dictation/upload")
                .withToken()
                .post(body)
                .execute(UploadResultModel.class);
    }

    private void showStartDictationDialog(int courseId) {
        // Skips the dialog if the activity is already closing, since a dialog cannot be shown on a
        // window that is going away.
        if (isFinishing() || isDestroyed())
            return;

        // Finishes the camera screens still held in their static instance fields. Either dialog
        // choice then leaves the user without those screens behind this one.
        Activity cameraActivity = RecordCameraActivity.instance;
        if (cameraActivity != null) {
            cameraActivity.finish();
        }

        Activity resultActivity = RecordCameraResultActivity.instance;
        if (resultActivity != null) {
            resultActivity.finish();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要开始默写吗")
                .setMessage("我们将根据您输入的内容进行默写，内容已被保存在“我的 -> 文本”中")
                .setNegativeButton("不了，先保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(UploadActivity.this, MineUploadActivity.class);
                        startActivity(intent);
                        UploadActivity.this.finish();
                    }
                })
                .setPositiveButton("开始默写", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The courseId parameter is the id the server returned for the new upload,
                        // not the field. DictationActivity receives it with the chosen language
                        // and type 1.
                        Intent intent = new Intent(UploadActivity.this, DictationActivity.class);
                        intent.putExtra("language", getLanguage(UploadActivity.this) == 0 ? "chinese" : "english");
                        intent.putExtra("course_id", courseId);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        UploadActivity.this.finish();
                    }
                })
                .show();
    }
}
