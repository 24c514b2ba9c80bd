/*
 * Drives the camera, highlighter capture and upload screens through their public click handlers,
 * each called directly with a null view. The answer photo needs camera permission and a sign-in
 * before it leads to history. The highlighter capture goes through a result screen whose
 * recognized text fills in a new upload. Uploads are made through the form and then dictated,
 * edited, listed and deleted. The system property dictation.camera.image selects the captured
 * image and is cleared after each test.
 */
package com.elvera.dictation.dictation;

import static com.elvera.dictation.testing.TestSupport.start;
import static com.elvera.dictation.testing.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.camera.CameraActivity;
import com.elvera.dictation.activities.camera.ImageViewCropper;
import com.elvera.dictation.activities.camera.RecordCameraActivity;
import com.elvera.dictation.activities.camera.RecordCameraResultActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.activities.history.HistoryActivity;
import com.elvera.dictation.activities.login.LoginActivity;
import com.elvera.dictation.activities.upload.MineUploadActivity;
import com.elvera.dictation.activities.upload.UploadActivity;
import com.elvera.dictation.testing.TestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
* The answer photo, the highlighter capture and the uploads (issue 4), against stubs/server.
*/
@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clearing it keeps the image set in the highlighter test out of the tests that follow.
        System.clearProperty("dictation.camera.image");
    }

    private static void answer(int button) {
        // Waits for an alert dialog that has been created and is showing before pressing one of
        // its buttons.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void answerPhotoIsTakenRetakenAndUploadedAfterLogin() {
        CameraActivity camera = start(CameraActivity.class, new Intent(app, CameraActivity.class).putExtra("id", 3001));
        // The first dialog is the app's authorization popup; only its confirm leads to the camera
        // permission request checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.authorization_popup_confirm).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand with result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        camera.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        TestSupport.waitFor(() -> true);

        camera.openFlashLight(null);
        // Taking and retaking switches between the preview layout and the taken-picture layout;
        // the second picture taken is the one that gets confirmed.
        camera.takePicture(null);
        assertTrue(camera.findViewById(R.id.camera_layout_take_picture).isShown());
        camera.retakePicture(null);
        assertTrue(camera.findViewById(R.id.camera_layout_view).isShown());
        camera.takePicture(null);
        camera.confirm(null);
        // Signed out, confirming asks about logging in, and the positive button opens
        // LoginActivity. Once signed in, the same confirm opens HistoryActivity and finishes the
        // camera.
        answer(DialogInterface.BUTTON_POSITIVE);
        started(LoginActivity.class);
        TestSupport.login(app);
        camera.confirm(null);
        started(HistoryActivity.class);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void highlighterPhotoIsRotatedAndRecognizedIntoAPrefilledUpload() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RecordCameraActivity camera = start(RecordCameraActivity.class);
        TestSupport.waitFor(() -> true);
        // a photo of "天气凉了" (300 x 80)
        System.setProperty("dictation.camera.image", getClass().getResource("page.png").getPath());
        // With the property set to the bundled page image, the capture uses that image, so the
        // result screen has text to recognize.
        camera.takePicture(null);
        // The started intent is replayed to build the result screen; its confirm sends the
        // recognized lines to the upload intent in the lists extra.
        start(RecordCameraResultActivity.class, started(RecordCameraResultActivity.class)).confirm(null);
        Intent upload = started(UploadActivity.class);
        String line = upload.getStringArrayListExtra("lists").get(0);
        assertTrue(line.contains("天气"));
        // The upload form joins the lines into its content, each followed by a semicolon and a
        // newline, so the content starts with the first line.
        assertTrue(TestSupport.text(start(UploadActivity.class, upload), R.id.upload_content_view).startsWith(line + ";\n"));

        System.clearProperty("dictation.camera.image");
        // Without the property the capture gives an image with no text, used to check rotation and
        // the empty result.
        camera.takePicture(null);
        RecordCameraResultActivity blank = start(RecordCameraResultActivity.class, started(RecordCameraResultActivity.class));
        ImageViewCropper cropper = blank.findViewById(R.id.camera_image_view);
        int height = cropper.getImageBitmap().getHeight();
        blank.rotateImage(null);
        // A quarter turn swaps the sides, so the new width must equal the old height.
        assertEquals(height, cropper.getImageBitmap().getWidth());
        blank.confirm(null);
        TestSupport.waitFor(() -> "未检测到文字信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Native graphics, where a file that cannot be read decodes to no picture at all. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageWithoutAFilePathOpensNoEmptyResult() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordCameraActivity camera = start(RecordCameraActivity.class);
        TestSupport.waitFor(() -> true);
        camera.openGallery(null);
        // The cursor for this content URI has only a display name column, so it offers no file
        // path to read the picked image from.
        Uri picked = Uri.parse("content://photos.example/image/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][] {{"7.jpg"}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        shadowOf(camera).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // Under native graphics the unreadable pick decodes to nothing, so the screen shows the
        // failure toast and must not open the result screen without an image.
        assertEquals("获取图像失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Fills the new-upload form step by step; each confirm before the last is refused. */
    private void upload(String title, String content) {
        UploadActivity upload = start(UploadActivity.class);
        upload.confirm(null);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.upload_title_view)).setText(title);
        upload.confirm(null);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.upload_content_view)).setText(content);
        upload.confirm(null);
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        ((RadioButton) upload.findViewById(R.id.upload_language_selection_radio_chinese)).setChecked(true);
        // Only this fourth confirm, with title, content and Chinese all set, is accepted; callers
        // then answer its dialog.
        upload.confirm(null);
    }

    @Test
    public void uploadsAreCheckedDictatedEditedListedAndDeleted() {
        TestSupport.login(app);
        upload("我的句子", "天气凉了;树叶黄了");
        // The positive answer dictates the new upload at once, with type 1. Its audio is
        // registered under the new course id plus _cn so the player can prepare it.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent dictation = started(DictationActivity.class);
        assertEquals(1, dictation.getIntExtra("type", 0));
        DictationTest.media(dictation.getIntExtra("course_id", 0) + "_cn");
        // The rewrite button on the dictation page reopens the form with the upload filled in.
        DictationTest.open(dictation).findViewById(R.id.dictation_rewrite_button).performClick();
        UploadActivity edit = start(UploadActivity.class, started(UploadActivity.class));
        TestSupport.waitFor(() -> "我的句子".equals(TestSupport.text(edit, R.id.upload_title_view)));
        ((EditText) edit.findViewById(R.id.upload_title_view)).setText("改过的句子");
        edit.findViewById(R.id.upload_language_selection_radio_english).performClick();
        // The English radio button maps to language 1.
        assertEquals(1, UploadActivity.getLanguage(edit));
        edit.confirm(null);
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        upload("第二篇", "一片片叶子从树上落下来");
        // The negative answer goes to the list of the user's own uploads, which must hold both.
        answer(DialogInterface.BUTTON_NEGATIVE);
        MineUploadActivity mine = start(MineUploadActivity.class, started(MineUploadActivity.class));
        RecyclerView list = mine.findViewById(R.id.mine_upload_course_list_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Edit mode is turned on and 100 ms of looper time run before row 1 is picked; confirming
        // the delete must leave one upload.
        mine.editMineUpload(null);
        DictationTest.advance(100);
        list.getChildAt(1).performClick();
        mine.deleteMineUpload(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
