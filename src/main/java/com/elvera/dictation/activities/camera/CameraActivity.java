/*
 * Takes a photo with the back camera through CameraX and uploads it. onCreate reads the launch
 * extras and checks camera permission. When it is missing, AuthorizationPopupView shows first,
 * onAuthorized makes the system request, and a grant starts the camera while a refusal or a
 * declined popup finishes the activity. startCamera binds preview and ImageCapture to this
 * lifecycle once the provider is ready. takePicture copies the preview frame into capturedBitmap
 * and shows the review layout, and retakePicture swaps back. confirm needs a token and a bitmap
 * before uploadPicture posts the image and opens HistoryActivity on success.
 */
package com.elvera.dictation.activities.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.history.HistoryActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.bean.Empty;
import com.elvera.dictation.views.AuthorizationPopupView;

import com.elvera.dictation.util.storage.LocalDataHelper;
import app.dictation.core.util.net.CameraHelper;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import app.dictation.shared.core.util.ImageEncoder;

import java.util.concurrent.ExecutionException;

import okhttp3.FormBody;

public class CameraActivity extends BaseActivity implements AuthorizationPopupView.Callback
    {
        private PreviewView previewView;
        /**
         * Tracks the torch state as last requested; it is flipped only when a torch call is made.
         */
        private boolean flashOn = false;
        private ImageCapture imageCapture;
        private Preview preview;
        /**
         * Null until bindCamera succeeds, which is why openFlashLight checks it first.
         */
        private Camera camera;
        
        private ConstraintLayout cameraLayout;
        private ConstraintLayout takePictureLayout;
        private ImageView pictureView;
        /**
         * Frame shown in the review layout; null until takePicture succeeds, and confirm refuses
         * to upload without it.
         */
        private Bitmap capturedBitmap;
        
        /**
         * Sent with the system request and matched again in onRequestPermissionsResult to
         * recognise the answer.
         */
        private static final int PERMISSION_REQUEST_CODE = 0;
        private static final String TAG = CameraActivity.class.getSimpleName();
        
        /**
         * Read from the launching intent; textId is 0 when the "id" extra is absent and is sent as
         * text_id on upload.
         */
        private int textId;
        private int type;
        private String language;
        
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_camera);
                previewView = findViewById(R.id.camera_preview_view);
                cameraLayout = findViewById(R.id.camera_layout_view);
                takePictureLayout = findViewById(R.id.camera_layout_take_picture);
                pictureView = findViewById(R.id.camera_picture_view);

                // Camera startup is asynchronous, so reading the extras afterwards still sets them
                // before any capture or upload can happen.
                checkCameraPermission();
                Intent intent = getIntent();
                textId = intent.getIntExtra("id", 0);
                type = intent.getIntExtra("type", 0);
                // getStringExtra returns null when no "language" extra was supplied.
                language = intent.getStringExtra("language");
            }
        
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult)
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    // An empty result array, as when the request is interrupted, counts as a
                    // denial and closes the screen.
                    if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                    } else {
                        Toast.makeText(this,
                                "未开启手机相机权限，请检查后重试。",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        
        /**
         * When permission is missing, a custom popup is shown first. The system request is made
         * only from onAuthorized(), and closing the popup finishes the activity.
         */
        private void checkCameraPermission()
            {
                boolean needCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                if (needCameraPermission)
                    {
                        AuthorizationPopupView authorizationPopupView = new AuthorizationPopupView(
                                this,
                                "是否允许使用相机权限",
                                "此权限用于您上传照片保留您的默写内容以及荧光笔取词功能",
                                this);
                        authorizationPopupView.show();
                    }
                else
                    {
                        // With permission already granted, the popup is skipped and the camera
                        // starts at once.
                        startCamera();
                    }
            }

        private void startCamera()
            {
                ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                // The listener runs on the main executor, so binding and the surface provider are
                // set up on the UI thread once the provider future completes.
                cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(this));
            }

        private void bindCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture)
            {
                try
                    {
                        imageCapture = new ImageCapture.Builder().build();
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        preview = new Preview.Builder().build();
                        CameraSelector cameraSelector = new CameraSelector.Builder()
                                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                                .build();
                        // unbindAll removes use cases bound earlier, so a repeat call rebinds from
                        // scratch instead of adding to them.
                        cameraProvider.unbindAll();
                        // Binding to this activity's lifecycle lets CameraX open and close the
                        // camera as the activity starts and stops.
                        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                        // Frames reach previewView only after its surface provider is attached to
                        // the bound preview.
                        preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    }
                catch (ExecutionException | InterruptedException e)
                    {
                        // get() on the provider future throws these exceptions; the screen cannot
                        // work without a camera, so it shows a toast and closes.
                        Log.e(TAG, "Use camera case binding failed");
                        showToastOnUiThread("打开摄像头失败");
                        finish();
                    }
            }
        
        @Override
        public void onDeclined()
            {
                finish();
            }
        
        @Override
        public void onAuthorized()
            {
                // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
        
        private void showLoginDialog()
            {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("未登录无法使用上传功能，是否前往登录？")
                        .setPositiveButton("前往登录", (dialog, which) -> goToLogin(dialog, which))
                        .setNegativeButton("暂不登录", null)
                        .show();
            }
        
        private void goToLogin(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
            }
        
        private void exitActivity(DialogInterface dialog, int which)
            {
                finish();
            }
        
        public void cameraBack(View view)
            {
                // The positive button has a null listener, so it only dismisses the dialog; only
                // the negative button closes the activity.
                new AlertDialog.Builder(this)
                        .setTitle("确定要退出吗")
                        .setMessage("现在记录一下默写结果，复习的时候会更方便哦！")
                        .setPositiveButton("记录一下", null)
                        .setNegativeButton("确定退出", (dialog, which) -> exitActivity(dialog, which))
                        .show();
            }
        
        public void confirm(View view)
            {
                // Putting the literal first means a null token does not throw, and a null token is
                // not treated as empty, so only "" opens the login dialog.
                boolean tokenEmpty = "".equals(LocalDataHelper.getUser(this).getToken());
                if (tokenEmpty)
                    {
                        showLoginDialog();
                        return;
                    }
        
                if (capturedBitmap == null)
                {
                    Toast.makeText(this, "图片获取失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadPicture(capturedBitmap);
            }
        
        private void uploadPicture(Bitmap bitmap)
            {
                // Both outcomes show toasts through showToastOnUiThread, which posts to the main
                // thread whatever thread the callbacks run on. Failure keeps the screen open so
                // confirm can be tried again, and success finishes it so Back does not return to
                // the camera.
                HttpRequest<Empty> httpRequest = new HttpRequest<>(this, new ObjectResultCallback<Empty>() {
                    @Override
                    public void onFailure(String message)
                        {
                            showFailureToast(CameraActivity.this, "上传失败，请重新上传");
                        }

                    @Override
                    public void onSuccess(Empty dataResult)
                        {
                            showSuccessToast(CameraActivity.this, "上传成功");
                            Intent myIntent = new Intent(CameraActivity.this, HistoryActivity.class);
                            startActivity(myIntent);
                            finish();
                        }
                });

                // The image is sent as a Base64 string form field; textId + "" turns the int into
                // text, for example 42 becomes "42", and 0 is sent when no id extra arrived.
                String base64 = ImageEncoder.encodeBitmap(bitmap);
                FormBody requestBody = new FormBody.Builder()
                        .add("image", base64)
                        .add("text_id", textId + "")
                        .build();

                String url = "https://www.dictation-app.example/dictation/v2/upload_history_v3";
                httpRequest.url(url).withToken().post(requestBody).execute(Empty.class);
            }
        
        /**
         * This helper and showFailureToast both forward to showToastOnUiThread, so success and
         * failure messages look the same.
         */
        public static void showSuccessToast(CameraActivity activity, String message)
            {
                activity.showToastOnUiThread(message);
            }
        
        public static void showFailureToast(CameraActivity activity, String message)
            {
                activity.showToastOnUiThread(message);
            }

        public void openFlashLight(View view)
            {
                if (camera != null)
                {
                    // enableTorch receives the negated flag before flashOn is flipped, so flashOn
                    // follows the requested state rather than a confirmed one.
                    camera.getCameraControl().enableTorch(!flashOn);
                    flashOn = !flashOn;
                }
            }
        
        public void retakePicture(View view)
            {
                // Reverses takePicture's layout swap; capturedBitmap keeps the last frame until
                // the next capture replaces it.
                cameraLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.GONE);
            }

        public void takePicture(View view)
            {
                CameraHelper.stopPreview(this);
                if (previewView.getBitmap() == null)
                {
                    Toast.makeText(this, "获取图像失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Turns the torch off after a capture so it is not left on while the picture is
                // being reviewed.
                if (flashOn)
                {
                    camera.getCameraControl().enableTorch(!flashOn);
                    flashOn = !flashOn;
                }
                // Hides the live camera layout and shows the review layout, where pictureView
                // displays the frame just stored.
                cameraLayout.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.VISIBLE);
                capturedBitmap = previewView.getBitmap();
                pictureView.setImageBitmap(capturedBitmap);
            }
    }
