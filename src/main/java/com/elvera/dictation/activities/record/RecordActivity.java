/*
 * Records audio to MP3 files and saves each finished recording as a Record for the current user.
 * The record button moves the recorder between start, pause and resume. onStateChange, called by
 * the recorder, updates the buttons, a GIF animation and a 200 ms timer that drives the
 * elapsed-time text. Saving asks for a title in a dialog, stores it in title and stops the
 * recorder. The recorder then hands the file to onResult, which reads the file's duration, stores
 * the Record and initialises the recorder again. The activity closes if permission is declined in
 * the popup or the first requested permission is refused, and leaving the screen pauses recording.
 */
package com.elvera.dictation.activities.record;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvera.dictation.DictationApplication;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.views.AuthorizationPopupView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dictation.core.StoragePathHelper;
import app.dictation.core.data.Record;
import app.dictation.core.data.RecordStore;
import app.dictation.core.util.TimeHelper;
import app.dictation.core.util.net.CameraHelper;
import com.elvera.dictation.util.storage.LocalDataHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity implements RecordStateListener, RecordResultListener, AuthorizationPopupView.Callback {
    private static final String TAG = RecordActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSIONS_CODE = 1;

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Counted by the timer task rather than read from the recorder, so the shown time moves in 200
     * ms steps. It is changed on the Timer's thread and read on the UI thread.
     */
    private int elapsedMillis = 0;
    private RecordManager recorder;
    private Button historyButton;
    private Button recordButton;
    private TextView playingTips;
    private ImageView animationView;
    private TextView timeText;
    private Button saveButton;
    private RecordStore recordStore;
    private Timer timer;
    /**
     * Set from the save dialog. When it is empty, onResult names the record with the current date
     * and time.
     */
    private String title = "";

    private void checkPermissions() {
        // True only when all three permissions are granted. A single missing permission shows the
        // popup.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
        // onDeclined closes the activity. onAuthorized requests PERMISSIONS with
        // REQUEST_PERMISSIONS_CODE.
        if (!hasPermission) {
            AuthorizationPopupView popupView = new AuthorizationPopupView(this, "是否允许使用麦克风权限", "此权限用于您录默写音频内容", this);
            popupView.show();
        }
    }

    /**
     * Also runs again from onResult() after a successful save. A failed save leaves the recorder as it
     * was.
     */
    private void initRecorder() {
        recorder = RecordManager.getInstance();
        recorder.init(DictationApplication.instance, false);
        // Each call applies the same settings again: MP3 format, a 44100 Hz sample rate, 16-bit
        // PCM encoding and the directory from StoragePathHelper. It also registers this activity
        // as both the state listener and the result listener.
        recorder.changeFormat(RecordConfig.RecordFormat.MP3);
        // The setter is applied to the current config and its returned config is passed back, so
        // each change keeps the earlier settings.
        recorder.changeRecordConfig(
                recorder.getRecordConfig().setSampleRate(44100)
        );
        recorder.changeRecordConfig(
                recorder.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT)
        );
        recorder.changeRecordDir(StoragePathHelper.getDirectory(this));
        recorder.setRecordStateListener(this);
        recorder.setRecordResultListener(this);
    }

    @Override
    public void onDeclined() {
        finish();
    }

    @Override
    public void onAuthorized() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        TextView navigationText = findViewById(R.id.normal_top_bar_title);
        navigationText.setText("录音");
        historyButton = findViewById(R.id.record_history_button);
        recordButton = findViewById(R.id.record_start_button);
        playingTips = findViewById(R.id.record_playing_tips);
        timeText = findViewById(R.id.record_time_text_view);
        saveButton = findViewById(R.id.record_save_button);
        saveButton.setClickable(false);
        animationView = findViewById(R.id.record_anim_image_view);
        recordStore = new RecordStore(this);
        // The recorder is set up before the permission check, so onPause and onResume always find
        // a non-null recorder, even while the permission popup is showing.
        initRecorder();
        checkPermissions();
    }

    @Override
    public void onStateChange(RecordHelper.RecordState state) {
        switch (state) {
            case RECORDING:
                recordButton.setBackgroundResource(R.mipmap.record_pause);
                playingTips.setVisibility(View.VISIBLE);
                // Glide.with rejects a destroyed activity, so the GIF is loaded only while this
                // activity is alive.
                if (!isActivityDestroyed(this)) {
                    Glide.with(this).asGif().load(R.drawable.audio_playing).into(animationView);
                }
                // While recording, save and history are disabled and greyed out with #C3C3C3.
                // PAUSE enables save again, and FINISH enables history again.
                saveButton.setClickable(false);
                saveButton.setTextColor(Color.parseColor("#C3C3C3"));
                historyButton.setClickable(false);
                historyButton.setTextColor(Color.parseColor("#C3C3C3"));
                // A new Timer is created on each entry into RECORDING. cancelTimer in PAUSE and
                // FINISH stops it.
                timer = new Timer();
                // Advances the shown recording time every 200 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // For example, after five ticks elapsedMillis is 1000, and
                        // formatDuration(1000) is shown.
                        elapsedMillis += 200;
                        // The TimerTask runs on the Timer's own thread, but the TextView can only
                        // be changed on the UI thread.
                        runOnUiThread(() -> {
                            updateTimeText();
                        });
                    }

                    private void updateTimeText() {
                        timeText.setText(TimeHelper.formatDuration(elapsedMillis));
                    }
                }, 200, 200);
                break;
            case PAUSE:
                recordButton.setBackgroundResource(R.mipmap.record_start);
                playingTips.setVisibility(View.GONE);
                stopAnimation();
                // elapsedMillis is kept here, so resuming continues counting from the same value.
                // Only FINISH resets it.
                cancelTimer();
                saveButton.setClickable(true);
                saveButton.setTextColor(Color.parseColor("#575A61"));
                break;
            case FINISH:
                Log.e(TAG, "onStateChange: finish");
                saveButton.setClickable(false);
                saveButton.setTextColor(Color.parseColor("#C3C3C3"));
                historyButton.setClickable(true);
                historyButton.setTextColor(Color.parseColor("#575A61"));
                // Resetting here makes the next recording start counting from zero.
                elapsedMillis = 0;
                timeText.setText(TimeHelper.formatDuration(0));
                cancelTimer();
                break;
            default:
                Log.e(TAG, "onStateChange: nothing");
                break;
        }
    }

    /**
     * cancel stops any further runs, purge drops the cancelled tasks, and setting the field to
     * null makes a second call do nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onError(String content) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the recorder, which moves it to the PAUSE state and enables
        // save. The user must tap record again to resume.
        recorder.pause();
    }

    public void startRecording(View view) {
        // Maps the current state to the next action. PAUSE resumes the same recording, IDLE, STOP
        // and FINISH start a new one, and RECORDING pauses.
        switch (recorder.getState()) {
            case PAUSE:
                recorder.resume();
                break;
            case IDLE:
            case STOP:
            case FINISH:
                recorder.start();
                break;
            case RECORDING:
                recorder.pause();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                // Only the first result is checked, which belongs to RECORD_AUDIO, the first entry
                // in PERMISSIONS.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "未开启手机录音权限，请检查后重试。", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    public void historyRecord(View view) {
        startActivity(new Intent(this, RecordListActivity.class));
    }

    public void saveRecord(View view) {
        // Nothing is stopped yet. The recording ends only when the dialog is confirmed.
        showTitleDialog();
    }

    private void showTitleDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.record_confirm_input, null);
        final EditText editText = contentView.findViewById(R.id.record_confirm_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定结束录音，请添加标题");
        builder.setView(contentView);
        builder.setPositiveButton("确定", (dialog, which) -> {
            onTitleConfirmed(editText, dialog, which);
        }).setNegativeButton("取消", null);
        builder.show();
    }

    private void onTitleConfirmed(EditText editText, DialogInterface dialog, int which) {
        // title must be set before onResult() runs, because onResult() reads it to name the record.
        title = editText.getText().toString();
        // stop ends the recording, and the recorder then reports the file through onResult.
        recorder.stop();
        CameraHelper.resetState(this);
    }

    private void stopAnimation() {
        // Only acts when the drawable is a GifDrawable. Any other drawable is left as is.
        if (animationView.getDrawable() instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) animationView.getDrawable();
            gifDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen, the GIF is stopped unless recording is still running. After
        // onPause the state is normally PAUSE.
        if (recorder.getState() != RecordHelper.RecordState.RECORDING) {
            stopAnimation();
        }
    }

    @Override
    public void onResult(File audioFile) {
        Record record = new Record();
        // The file's modification time serves as the record's timestamp.
        record.setLastModified(audioFile.lastModified());
        record.setUserId(LocalDataHelper.getUser(this).getStudentId());
        // An empty title falls back to the current time in the pattern yyyy-MM-dd HH:mm.
        record.setTitle(title.equals("") ? TimeHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm") : title);
        record.setPath(audioFile.getAbsolutePath());

        // MediaPlayer is used here only to read the duration in milliseconds. An IOException
        // stores a duration of 0, and finally releases the player on both paths.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            record.setDuration(mediaPlayer.getDuration());
        } catch (IOException e) {
            e.printStackTrace();
            record.setDuration(0);
        } finally {
            mediaPlayer.release();
        }
        boolean result = recordStore.save(record);
        if (result) {
            // The toast and the new recorder setup happen only when the store reports success.
            showToastOnUiThread("保存成功");
            initRecorder();
        }
    }
}
