/*
 * Shows the bitmap left in DictationApplication by the camera screen inside an ImageViewCropper,
 * where the user can rotate it in 90-degree steps. On confirm the crop is base64-encoded and
 * POSTed as a JSON object with an "img" field to the recognition endpoint, behind a loading
 * indicator. A non-empty list of recognized strings opens UploadActivity; an empty list or a
 * failed request shows a toast instead. The HTTP callbacks reach the activity through static
 * helpers that take the instance explicitly.
 */
package com.elvera.dictation.activities.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.DictationApplication;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.upload.UploadActivity;
import com.elvera.dictation.models.ImageRecognizeModel;

import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import app.dictation.shared.core.util.ImageEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class RecordCameraResultActivity extends BaseActivity {
    /**
     * Set in onCreate and reset in onDestroy only if it still refers to this instance, so an older
     * screen closing does not wipe a newer screen's reference.
     */
    public static RecordCameraResultActivity instance;

    private ImageViewCropper imageCropper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_result);
        instance = this;
        // Reads the bitmap that RecordCameraActivity.openResultActivity stored just before
        // starting this screen.
        Bitmap bitmap = DictationApplication.getBitmap();
        imageCropper = findViewById(R.id.camera_image_view);
        imageCropper.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed screen is not kept through the static field.
        if (instance == this) instance = null;
    }

    /**
     * 开始识别
     *
     * @param view 触发识别的view
     */
    public void confirm(View view) {
        // 获取图像
        imageCropper.crop(this::recognizeBitmap, true);
    }

    /**
     * 图像识别
     *
     * @param bitmap image
     */
    private void recognizeBitmap(Bitmap bitmap) {
        // The encoded string is sent as the "img" field of the request body.
        String base64 = ImageEncoder.encodeBitmap(bitmap);
        requestRecognition(base64);
    }

    /**
     * 开始识别并显示对应的OCR识别对话框
     *
     * @param img 图片
     */
    private void requestRecognition(String img) {
        // 识别图片结果回调
        HttpRequest<ImageRecognizeModel> request = new HttpRequest<>(this,
                new ObjectResultCallback<ImageRecognizeModel>() {
                    @Override
                    public void onFailure(String errorMessage) {
                        showServerError(RecordCameraResultActivity.this, "连接服务器失败");
                    }

                    @Override
                    public void onSuccess(ImageRecognizeModel recognition) {
                        // An empty list means the server found no text, so only a toast is shown.
                        // Otherwise the whole list is handed to UploadActivity.
                        ArrayList<String> list = recognition.getResult().getDistinguishResult();
                        if (list.size() == 0) {
                            showNoTextError(RecordCameraResultActivity.this, "未检测到文字信息");
                            return;
                        }
                        navigateToUpload(RecordCameraResultActivity.this, list);
                    }
                });
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("img", img);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(parameters),
                HttpRequest.JSON_MEDIA_TYPE);
        // The loading message is shown while the POST is running.
        request.withLoading("正在取词，请耐心等待哦~");
        request.url("https://www.dictation.example/dictation/pen_recog")
                .post(body).execute(ImageRecognizeModel.class);

    }

    public void cameraBack(View view) {
        finish();
    }

    /**
     * 旋转当前的显示的照片
     *
     * @param view 触发的view
     */
    public void rotateImage(View view) {
        // Each tap rotates the shown image a further 90 degrees into a new bitmap with width and
        // height swapped, for example 400x300 to 300x400. When no image is shown, the method
        // returns without changes.
        Bitmap bitmap = imageCropper.getImageBitmap();
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        Bitmap newBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        imageCropper.setImageBitmap(newBit);
    }

    public static void showNoTextError(RecordCameraResultActivity instance, String message) {
        instance.showToastOnUiThread(message);
    }

    public static void navigateToUpload(RecordCameraResultActivity instance,
                                        ArrayList<String> list) {
        instance.openUploadActivity(list);
    }

    public static void showServerError(RecordCameraResultActivity instance, String message) {
        instance.showToastOnUiThread(message);
    }

    private void openUploadActivity(ArrayList<String> list) {
        Intent intent = new Intent(RecordCameraResultActivity.this, UploadActivity.class);
        // The recognized words travel under "lists"; course_id is fixed at -2 on this path.
        intent.putExtra("course_id", -2);
        intent.putStringArrayListExtra("lists", list);
        startActivity(intent);
    }
}
