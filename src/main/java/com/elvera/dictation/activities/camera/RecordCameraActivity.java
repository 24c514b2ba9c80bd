/*
 * Lets the user supply a photo either from the live camera preview or from the gallery, then
 * passes the bitmap to RecordCameraResultActivity through DictationApplication's shared bitmap
 * slot. onCreate starts with a camera permission check. Once the permission is granted,
 * initCameraProvider fetches the CameraX provider asynchronously, and startCamera binds a
 * back-lens preview and capture use case to this activity's lifecycle. If the permission is
 * missing, an AuthorizationPopupView asks first, and the answer either issues the system request
 * or closes the screen. The gallery path uses the same ask-then-request pattern for storage, then
 * resolves the picked image to a file path, corrects its EXIF rotation and passes it on.
 */
package com.elvera.dictation.activities.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.common.util.concurrent.ListenableFuture;
import com.elvera.dictation.DictationApplication;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.web_view.NormalWebViewActivity;
import com.elvera.dictation.views.AuthorizationPopupView;

import app.dictation.core.util.net.CameraHelper;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * 拍摄图片的Activity
 */
public class RecordCameraActivity extends BaseActivity implements AuthorizationPopupView.Callback {
    /**
     * Static reference to the most recently created instance, assigned in onCreate; nothing in
     * this class clears it.
     */
    public static RecordCameraActivity instance;

    // 相机请求码
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0;
    /**
     * This shares the value 1 with the storage request code. The two are read in different
     * callbacks, onActivityResult and onRequestPermissionsResult, so each is compared only against
     * its own kind of result.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

    /**
     * Besides showing the live feed, this view's current frame is the bitmap that takePicture
     * sends on.
     */
    private PreviewView previewView;

    private ImageCapture imageCapture;

    private Camera camera;

    private Preview preview;

    private TextView tutorialText;

    /**
     * 获取相机权限
     */
    private void checkCameraPermission() {
        // When the permission is missing, the popup gets this activity as its callback. Its
        // onAuthorized below then requests CAMERA, and its onDeclined closes the screen.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            new AuthorizationPopupView(this,
                    "是否允许使用相机权限",
                    "此权限用于您上传照片保留您的默写内容以及荧光笔取词功能。",
                    this).show();
        } else initCameraProvider();
    }

    /**
     * 获取文件读写权限
     */
    private void checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // This popup uses its own callback, so agreeing requests storage instead of the camera
            // permission. Declining closes the whole activity, not just the picker.
            new AuthorizationPopupView(this,
                    "是否允许使用文件读写权限",
                    "此权限用于您保留您的默写内容以及荧光笔取词功能",
                    new AuthorizationPopupView.Callback() {
                        @Override
                        public void onAuthorized() {
                            ActivityCompat.requestPermissions(RecordCameraActivity.this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, STORAGE_PERMISSION_REQUEST_CODE);
                        }

                        @Override
                        public void onDeclined() {
                            finish();
                        }
                    }).show();
        } else openGalleryPicker();
    }

    /**
     * 获取图片角度
     *
     * @param path 图片路径
     * @return 图片旋转角度
     */
    public static int getExifRotation(String path) {
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
        // ROTATE_270 gives 270. A null path, an unreadable file, a missing tag (-1) or any other
        // value, such as a flip, leaves 0. For example, a photo tagged ORIENTATION_ROTATE_270
        // returns 270, which handlePickedImage hands to rotateBitmap.
        ExifInterface exif = null;
        int rotation = 0;
        // 路径为空时无法读取Exif信息
        if (path == null) return rotation;
        // A read failure is only logged, so exif stays null and the method falls back to 0.
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Log.d("TAG", "cannot read exif" + e);
        }
        if (exif != null) {
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, // ExifInterface.TAG_ORIENTATION 为图片的方向
                            -1);
            //oritation 参数默认为-1，其他可选值还有ExifInterface.ORIENTATION_*
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }
        return rotation;
    }

    /**
     * 从权限路径文件获取本地路径
     *
     * @param uri 权限路径
     * @return 本地链接
     */
    private String getImagePathFromUri(Uri uri) {
        // 获取ContentResolver
        @SuppressLint("Recycle") Cursor cursor = getContentResolver().query(uri, null, null, null,
                null);
        // Reads the DATA column of the first row for the picked content URI. It returns null when
        // there is no cursor, no row, or reading the column throws. The cursor is closed on both
        // the success and the fall-through path.
        if (cursor == null)
            return null;
        // 移动到第一条
        if (cursor.moveToFirst()) {
            // 获取对应的列值
            try {
                @SuppressLint("Range") String imagePath = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA));
                cursor.close();
                return imagePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 关闭资源
        cursor.close();
        return null;
    }

    /**
     * 处理选择的图片
     */
    private void handlePickedImage(Intent result) {
        // Both the rotation lookup and the decode read the same file path, so a null path gives
        // rotation 0 and no decodable image.
        Uri selectedImage = result.getData();
        String path = getImagePathFromUri(selectedImage);
        // Rotation is read from the file before decoding because BitmapFactory does not apply EXIF
        // orientation. rotateBitmap then turns the pixels to match.
        int exifRotation = getExifRotation(path);
        Bitmap image = BitmapFactory.decodeFile(path);
        // A provider that gives no file path leaves nothing to show.
        if (image == null) {
            Toast.makeText(this, "获取图像失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        openResultActivity(rotateBitmap(image, exifRotation));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_camera);
        previewView = findViewById(R.id.camera_preview_view);
        tutorialText = findViewById(R.id.record_camera_open_tutorial);
        // 点击打开新手教程
        tutorialText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tutorialText.setOnClickListener(this::openTutorial);
        // The static field is set before the permission check, so it is populated even if the
        // screen closes right after a refusal.
        instance = this;
        // Nothing is bound to the camera here; the preview starts only once the permission is
        // confirmed, here or in onRequestPermissionsResult.
        this.checkCameraPermission();
    }

    /**
     * 打开选取词的教程
     */
    private void openTutorial(View view) {
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", "https://www.dictation.example/appView/chooseWordsCourse");
        intent.putExtra("title", "荧光笔取词教程");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResult) {
        // Each branch checks both the request code and the first grant result. A camera grant
        // starts the preview and a storage grant opens the picker. Any denial, an empty result
        // array (as after an interrupted request) or any other code shows a toast and finishes the
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // 判断权限
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            // 有相机权限，打开相机
            initCameraProvider();
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            openGalleryPicker();
        } else {
            Toast.makeText(this, "未开启手机相机权限，请检查后重试。", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs as the provider future's listener on the main executor, so future.get() returns at once
     * and failures arrive as ExecutionException. All use cases are unbound before binding preview
     * and capture to this lifecycle, so calling it again does not stack bindings. The surface
     * provider is attached last so the preview draws into previewView.
     */
    private void startCamera(ListenableFuture<ProcessCameraProvider> future) {
        try {
            final ProcessCameraProvider cameraProvider = future.get();

            // 实例化预览用例
            preview = new Preview.Builder().build();

            // 配置拍照用例
            imageCapture = new ImageCapture.Builder().build();

            // 选择后置摄像头作为默认摄像头
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();

            // 重新绑定用例前先解除绑定
            cameraProvider.unbindAll();

            // 绑定用例至相机
            camera = cameraProvider.bindToLifecycle(this,
                    cameraSelector, preview, imageCapture);

            // 将预览输出到PreviewView
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            showToastOnUiThread("打开摄像头失败");
            // If the provider cannot be obtained, the screen closes because there is nothing to
            // preview.
            finish();
        }

    }

    /**
     * 请求相机权限
     */
    @Override
    public void onAuthorized() {
        // Called from the camera popup's agree button. The system answer comes back to
        // onRequestPermissionsResult under request code 0.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
        }, CAMERA_PERMISSION_REQUEST_CODE);
    }

    private void openGalleryPicker() {
        // Asks a picker for an item from external image storage. The choice returns to
        // onActivityResult under PICK_IMAGE_REQUEST_CODE.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, for example on cancel, nothing is handled and the
        // camera screen stays open.
        if (data == null) return;
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            handlePickedImage(data);
        }
    }


    public void takePicture(View view) {
        // The shot is taken from the preview's current frame, not from imageCapture.
        // PreviewView.getBitmap returns null while no preview frame is available, for example
        // before the camera has started.
        if (previewView.getBitmap() == null) {
            Toast.makeText(this, "获取图像失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        CameraHelper.onCapture(this);
        openResultActivity(previewView.getBitmap());
    }

    /**
     * A null source is returned unchanged. Otherwise a new full-size bitmap is drawn through a
     * rotation matrix with filtering, so 90 degrees on a 400x300 image yields 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (source != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        }
        return source;
    }

    @Override
    public void onDeclined() {
        // Declining the camera popup leaves nothing to show, so the activity closes.
        finish();
    }

    /**
     * 初始化相机配置
     */
    private void initCameraProvider() {
        // getInstance only returns a future; the listener runs startCamera on the main thread once
        // the provider is ready, which bindToLifecycle requires.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            // 启动相机
            startCamera(cameraProviderFuture);
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 打开本地相册
     *
     * @param view 触发的元素
     */
    public void openGallery(View view) {
        // The gallery button always goes through the storage check; the picker opens only when the
        // permission is already granted or granted afterwards.
        checkStoragePermission();
    }

    private void openResultActivity(Bitmap bitmap) {
        Intent intent = new Intent(RecordCameraActivity.this, RecordCameraResultActivity.class);
        // The bitmap travels through the application-wide slot instead of the Intent. It is set
        // before startActivity because RecordCameraResultActivity reads it in its onCreate.
        DictationApplication.setBitmap(bitmap);
        startActivity(intent);
    }

    /**
     * 返回按钮返回
     *
     * @param view 触发的元素
     */
    public void cameraBack(View view) {
        // Clears the shared bitmap before leaving so that a later result screen does not pick up
        // an old image.
        DictationApplication.setBitmap(null);
        finish();
    }
}
