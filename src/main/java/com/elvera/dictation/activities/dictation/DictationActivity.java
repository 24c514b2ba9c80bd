/*
 * Plays a course's dictation audio with sentence jumps, repeat, pause and rate settings, and
 * switches the same course between Chinese and English audio. loadCourse fetches the course, and
 * CourseLoadCallback copies the result into the shared course object. applyCourse, run on the UI
 * thread, then points the AudioPlayer at the audio and time nodes for the current languageType and
 * prepares it. The player reports back through the listener methods: onPrepared fills the
 * quick-selection titles and restores a saved position, onProgress moves the seek bar, and
 * onCompletion resets the controls. Positions are stored per course with PlayedRecordDao, and
 * while coverView is visible the screen is in playing mode, which back presses leave before
 * closing.
 */
package com.elvera.dictation.activities.dictation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.activities.camera.CameraActivity;
import com.elvera.dictation.activities.dictation.popup.PopupFeedbackView;
import com.elvera.dictation.activities.dictation.popup.PopupIntervalView;
import com.elvera.dictation.activities.dictation.popup.PopupRateView;
import com.elvera.dictation.activities.dictation.popup.PopupRepeatView;
import com.elvera.dictation.activities.upload.UploadActivity;
import com.elvera.dictation.bean.Empty;
import com.elvera.dictation.bean.TitleNode;
import com.elvera.dictation.models.CourseModel;

import base.common.core.db.PlayedRecord;
import base.common.core.db.PlayedRecordDao;
import base.common.core.ui.dictation.CourseContentAdapter;
import base.common.core.ui.dictation.QuickSelectionAdapter;
import base.common.core.ui.dictation.player.AudioPlayer;
import base.common.core.ui.dictation.player.AudioPlayerListener;
import app.dictation.core.util.TimeHelper;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

public class DictationActivity extends BaseActivity implements AudioPlayerListener, QuickSelectionAdapter.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = DictationActivity.class.getSimpleName();
    /**
     * The one player for this screen: created in onCreate, released in onDestroy, and only
     * reconfigured, never replaced, by applyCourse, loadChineseCourse and loadEnglishCourse.
     */
    private AudioPlayer audioPlayer;

    private Button startButton;
    private ConstraintLayout playBarContainer;
    private Button lastSentenceButton;
    private Button nextSentenceButton;
    private Button finishButton;
    private Button settingsMenuButton;
    private TextView repeatText;
    private TextView intervalText;
    private TextView rateText;

    private Button backwardButton;
    private Button forwardButton;
    private SeekBar progressSeekBar;
    private RecyclerView quickSelectionList;
    private TextView durationText;
    private TextView progressText;
    private Button switchLanguageButton;

    /**
     * Changed by nextCourse and preCourse before loadCourse runs; it is the key for played records
     * and the id sent in every request.
     */
    private int courseId; // 当前课程的id
    /**
     * A new dialog is made by each applyCourse call; updatePlaybackUi dismisses it and sets the
     * field back to null once the player reports prepared.
     */
    private ProgressDialog loadingDialog;

    /**
     * Its visibility marks playing mode: play shows it, while back, onBackPressed, finishDictation
     * and loadCourse hide it, and the scroll listener keeps the settings hidden while it shows.
     */
    private ConstraintLayout coverView;

    /**
     * Created once in onCreate and then filled in field by field by CourseLoadCallback, so
     * contentAdapter, which was given this same instance, sees new data after
     * notifyDataSetChanged.
     */
    private CourseModel course; // 当前课程的数据
    /**
     * Audio length in milliseconds from onPrepared; it is the divisor when converting between
     * milliseconds and seek bar percent, and stays 0 until the first prepare.
     */
    private int totalDuration = 0; // 时长
    private PopupIntervalView intervalPopup; // 点句停顿
    private PopupRepeatView repeatPopup; // 点句重复
    private PopupRateView ratePopup; // 播放速率
    /**
     * Backing list handed to quickSelectionAdapter; onPrepared clears and refills it in place, so
     * the adapter keeps the same list.
     */
    private List<TitleNode> titleNodes; // 课程的目录列表
    private CourseContentAdapter contentAdapter;
    private QuickSelectionAdapter quickSelectionAdapter;
    /**
     * Set true by recordPlayedContent once it posts and false by CourseLoadCallback.onSuccess, so
     * played content is posted at most once per successful course load.
     */
    private boolean isRequestingCourse = false;
    /**
     * Type 1 hides feedback and quick selection, shows the rewrite button, and skips saving the
     * last course in finish.
     */
    private int courseType = 0; // 课程类型

    /**
     * Comes from the intent as "chinese" or "english", defaulting to "chinese"; switchLanguage
     * leaves it alone and only changes languageType.
     */
    private String language;
    /**
     * Set by the language loaders so the next updatePlaybackUi starts from zero instead of
     * restoring a saved position; updatePlaybackUi clears it.
     */
    private boolean restartPending = false;
    private int languageType = 0; // 0 表示chinese, 1表示english

    private ConstraintLayout settingContainer;

    /**
     * On idle, the play bar comes back, and the settings come back only when the list is at its
     * top and playing mode is off; any scroll movement hides both.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                playBarContainer.setVisibility(View.VISIBLE);

                if (!recyclerView.canScrollVertically(-1)) {
                    if (coverView.getVisibility() != View.VISIBLE) {
                        settingContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                playBarContainer.setVisibility(View.GONE);
                settingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result handler for loadCourse; it copies into the existing course rather than replacing it,
     * because contentAdapter holds that object.
     */
    public class CourseLoadCallback implements ObjectResultCallback<CourseModel> {
        // 加载失败的回调
        @Override
        public void onFailure(String errMsg) {
            // On failure only a toast is shown; the course data and the request flag keep their
            // previous values.
            showLoadFailure(DictationActivity.this, "加载信息失败，请重试");
            Log.e(getTag(), "fail");
        }

        // 加载成功的回调
        @Override
        public void onSuccess(final CourseModel resultModel) {
            getCourse(DictationActivity.this).setAudio(resultModel.getAudio());
            getCourse(DictationActivity.this).setAuthor(resultModel.getAuthor());
            getCourse(DictationActivity.this).setList(resultModel.getList());
            getCourse(DictationActivity.this).setTitle(resultModel.getTitle());
            getCourse(DictationActivity.this).setNodes(resultModel.getNodes());
            getCourse(DictationActivity.this).setNextId(resultModel.getNextId());
            getCourse(DictationActivity.this).setPrevId(resultModel.getPrevId());
            getCourse(DictationActivity.this).setPageType(resultModel.getPageType());
            getCourse(DictationActivity.this).setEnAudio(resultModel.getEnAudio());
            getCourse(DictationActivity.this).setEnNodes(resultModel.getEnNodes());
            getCourse(DictationActivity.this).setBelong(resultModel.getBelong());
            // Clearing the flag lets recordPlayedContent post again for the newly loaded course.
            setRequestingCourse(DictationActivity.this, false);

            // The callback may run off the main thread, so applyCourse, which touches views and
            // the player, is posted to the UI thread.
            DictationActivity.this.runOnUiThread(() -> showCourseOnUi(resultModel));
        }
    }

    private void showCourseOnUi(CourseModel resultModel) {
        applyCourse(resultModel);
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * This helper and the two feedback helpers below all delegate to the base activity's
     * showToastOnUiThread, so callbacks can call them from any thread.
     */
    private static void showLoadFailure(DictationActivity dictationActivity, String loadFailedMsg) {
        dictationActivity.showToastOnUiThread(loadFailedMsg);
    }

    /**
     * Writes the flag and returns the value just written.
     */
    private static boolean setRequestingCourse(DictationActivity dictationActivity, boolean requestingCourse) {
        dictationActivity.isRequestingCourse = requestingCourse;

        return dictationActivity.isRequestingCourse;
    }

    private static CourseModel getCourse(DictationActivity dictationActivity) {
        return dictationActivity.course;
    }

    private static void showFeedbackSuccess(DictationActivity dictationActivity, String feedbackSuccess) {
        dictationActivity.showToastOnUiThread(feedbackSuccess);
    }

    private static void showFeedbackFailure(DictationActivity dictationActivity, String feedbackFailure) {
        dictationActivity.showToastOnUiThread(feedbackFailure);
    }

    /*
     * 上报播课数据
     */
    private void recordPlayedContent() {
        // 未登录，不上报
        if (LocalDataHelper.getUser(this).getToken().equals("")) {
            return;
        }

        // 本课已上报过，不重复上报
        if (isRequestingCourse) {
            return;
        }

        // Built without a result callback; this method never looks at the outcome.
        final HttpRequest httpRequest = new HttpRequest<>(this, null);

        final Map<String, Object> params = new HashMap<>();
        // The body holds two fixed client fields and the current course id, serialized to JSON
        // with fastjson.
        params.put("version_num", 34);
        params.put("version_type", "android");
        params.put("text_id", courseId);

        final RequestBody requestBody = RequestBody.Companion.create(
                JSON.toJSONString(params),
                HttpRequest.JSON_MEDIA_TYPE);

        httpRequest.url("https://www.app.example/dictation/mine_content")
                .withToken()
                .post(requestBody)
                .execute(Empty.class);

        // Set as soon as the request is issued, whatever its result, so pausing and playing again
        // does not post twice for the same load.
        isRequestingCourse = true;
    }

    //////////////////////////////////////////////////
    //////////////////// 调整可见范围 ////////////////////
    //////////////////////////////////////////////////
    @Override
    public void back(View view) {
        // While playing mode is on, back leaves that mode, pausing and restoring the idle
        // controls, instead of closing the screen.
        if (coverView.getVisibility() == View.VISIBLE) {
            startButton.setSelected(false);
            resetPlaybackUi();

            settingContainer.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
        } else {
            super.back(view);
        }
    }

    /**
     * Ends playing mode the same way back does, hiding the sentence controls and pausing, then
     * opens CameraActivity with the course id, type and language.
     */
    public void finishDictation(View view) {
        coverView.setVisibility(View.GONE);

        audioPlayer.pause();

        startButton.setSelected(false);

        backwardButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(backwardButton);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(forwardButton);

        lastSentenceButton.setVisibility(View.GONE);
        nextSentenceButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        settingsMenuButton.setVisibility(View.GONE);

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("id", courseId);
        intent.putExtra("type", courseType);
        intent.putExtra("language", language);
        startActivity(intent);
    }

    /**
     * Reports the course id back to the caller, records the last course, saves the playback
     * position, and only then lets the activity finish.
     */
    @Override
    public void finish() {
        // 默认的返回值：更新过的课ID
        Intent returnIntent = new Intent();
        // After nextCourse or preCourse this may differ from the id the screen was opened with.
        returnIntent.putExtra("course_id", courseId);
        setResult(10086, returnIntent);

        // Rewrite courses (type 1) are not stored as the last course; other types are stored in
        // the Chinese or English slot according to language.
        if (courseType != 1) {
            if (language.equals("chinese")) {
                LocalDataHelper.saveLastChineseCourse(this, courseId, course.getTitle(), courseType, System.currentTimeMillis());
            } else {
                LocalDataHelper.saveLastEnglishCourse(this, courseId, course.getTitle(), System.currentTimeMillis());
            }
        }

        // Position in milliseconds straight from the media player, so reopening this course
        // resumes here through updatePlaybackUi.
        saveProgress(audioPlayer.getMediaPlayer().getCurrentPosition());

        super.finish();
    }

    public void editUpload(View view) {
        // The result comes back in onActivityResult, matched by UPLOAD_REQUEST_CODE.
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("course_id", courseId);
        startActivityForResult(intent, UPLOAD_REQUEST_CODE);
    }

    public static final int UPLOAD_REQUEST_CODE = 10087;
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从 UploadActivity 返回，直接更新课程，忽略上传状态
        if (requestCode == UPLOAD_REQUEST_CODE)
            loadCourse();
    }

    public void feedback(View view) {
        // Text entered in the popup is passed to sendFeedback.
        PopupFeedbackView popup = new PopupFeedbackView(this);
        popup.setListener(feedbackInput -> sendFeedback(feedbackInput));
        popup.showPopupWindow();
    }

    ///////////////////////////////////////////////////
    ///////////////////////// onCreate()、onDestroy() 和 onBackPressed()
    ///////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation);

        // 使用 audioPlayer 播放
        audioPlayer = new AudioPlayer(this);
        audioPlayer.setListener(this);

        startButton = findViewById(R.id.dictation_start_button);
        playBarContainer = findViewById(R.id.dictation_play_bar_container);
        lastSentenceButton = findViewById(R.id.dictation_last_sentence);
        nextSentenceButton = findViewById(R.id.dictation_next_sentence);
        finishButton = findViewById(R.id.dictation_finish_dictation);
        settingsMenuButton = findViewById(R.id.dictation_settings_menu);
        repeatText = findViewById(R.id.dictation_repeat_text);
        intervalText = findViewById(R.id.dictation_interval_text);
        rateText = findViewById(R.id.dictation_rate_text);

        backwardButton = findViewById(R.id.dictation_backward_button);
        forwardButton = findViewById(R.id.dictation_forward_button);
        progressSeekBar = findViewById(R.id.dictation_audio_play_seek_bar);
        quickSelectionList = findViewById(R.id.dictation_audio_quick_selection_list_view);

        progressSeekBar.setPadding(50, 0, 50, 0);
        progressSeekBar.setOnSeekBarChangeListener(this);

        final RecyclerView courseContentList = findViewById(R.id.dictation_audio_list_view);

        durationText = findViewById(R.id.dictation_audio_duration_text);
        progressText = findViewById(R.id.dictation_audio_progress_text);
        coverView = findViewById(R.id.dictation_cover_view);

        final ImageButton quickSelectionButton = findViewById(R.id.dictation_audio_quick_selection_button);
        settingContainer = findViewById(R.id.dictation_setting_container);

        final ImageButton feedbackButton = findViewById(R.id.dictation_feedback_button);
        switchLanguageButton = findViewById(R.id.dictation_switch_language_button);
        final ImageButton rewriteButton = findViewById(R.id.dictation_rewrite_button);
        // Must exist before the adapter on the line that builds contentAdapter, since the adapter
        // and the load callback share this instance.
        course = new CourseModel();

        intervalPopup = new PopupIntervalView(this);
        repeatPopup = new PopupRepeatView(this);
        ratePopup = new PopupRateView(this);

        courseContentList.setLayoutManager(new LinearLayoutManager(this));
        courseContentList.addOnScrollListener(new ScrollListener());

        // The list is created empty; onPrepared fills it once audio is ready.
        titleNodes = new ArrayList<>();
        quickSelectionAdapter = new QuickSelectionAdapter(this, titleNodes);
        quickSelectionAdapter.setOnItemClickListener(this);

        quickSelectionList.setLayoutManager(new LinearLayoutManager(this));
        quickSelectionList.setAdapter(quickSelectionAdapter);

        final Intent intent = getIntent();
        language = intent.getStringExtra("language");
        // Later code calls language.equals, so a missing extra falls back to "chinese".
        if (language == null) language = "chinese";

        courseId = intent.getIntExtra("course_id", 0);
        courseType = intent.getIntExtra("type", 0);
        // Type 1 is the rewrite case, as the comment on the rewrite button notes.
        feedbackButton.setVisibility(courseType == 1 ? View.GONE : View.VISIBLE);
        quickSelectionButton.setVisibility(courseType == 1 ? View.GONE : View.VISIBLE);
        rewriteButton.setVisibility(courseType == 1 ? View.VISIBLE : View.GONE); // 重写的按钮只在重写情况下显示

        // Only the saved language is taken here so applyCourse loads the matching audio; the saved
        // position is applied later, in updatePlaybackUi.
        PlayedRecordDao recordHelper = new PlayedRecordDao(this);
        PlayedRecord record = recordHelper.findByCourseId(courseId);
        if (record != null) {
            languageType = record.getLanguage();
        }

        contentAdapter = new CourseContentAdapter(course);
        courseContentList.setAdapter(contentAdapter);

        // The first fetch; player setup happens asynchronously in CourseLoadCallback.
        loadCourse();
    }

    @Override
    public void onDestroy() {
        // The player is released before the superclass tears the activity down.
        audioPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        final int coverVisibility = coverView.getVisibility();

        // Same rule as back: while playing mode is on, the press leaves that mode instead of the
        // screen.
        if (coverVisibility == View.VISIBLE) {
            startButton.setSelected(false);
            resetPlaybackUi();

            settingContainer.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    ///////////////////////////////////////////
    //////////////////// 音频
    //////////////////// 播放/重置/进度条
    ///////////////////////////////////////////

    public void play(View view) {
        // Start button handler; while no audio URL is known, such as before the first load
        // succeeds, the click does nothing and the button state stays unchanged.
        if (course == null || course.getAudio() == null) {
            return;
        }

        // The button's selected state is the only play or pause flag here; back, finishDictation,
        // onCompletion and the language loaders clear it.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            // Called on every play press; recordPlayedContent itself keeps it to one post per
            // load.
            recordPlayedContent();
            audioPlayer.resume();
            audioPlayer.play();

            coverView.setVisibility(View.VISIBLE);
            quickSelectionList.setVisibility(View.GONE);

            // 修改播放中状态按钮的显隐
            if (lastSentenceButton.getVisibility() == View.GONE) {
                YoYo.with(Techniques.SlideOutUp).duration(500).playOn(backwardButton);
                YoYo.with(Techniques.SlideOutUp).duration(500).playOn(forwardButton);

                backwardButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);

                lastSentenceButton.setVisibility(View.VISIBLE);
                nextSentenceButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                settingsMenuButton.setVisibility(View.VISIBLE);
                settingsMenuButton.setSelected(true);

                settingContainer.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.SlideInDown).duration(500).playOn(lastSentenceButton);
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(nextSentenceButton);
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(finishButton);
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(settingsMenuButton);
            }
        } else {
            audioPlayer.pause();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for setProgress calls made in code, so the label follows playback; for
        // example, progress 25 with totalDuration 200000 gives 50000 ms.
        int seekBarProgress = seekBar.getProgress();

        String time = TimeHelper.formatDuration(seekBarProgress * totalDuration / 100);
        progressText.setText(time);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the drag ends; during the drag only the label changes. With
        // progress 40 of a 120000 ms track, the target is 48000 ms.
        int seekBarProgress = seekBar.getProgress();
        int progress = seekBarProgress * totalDuration / 100;

        audioPlayer.seekTo(progress);
        // Every seek in this class updates both the media seek and the player's own stored
        // position.
        audioPlayer.setCurrentPosition(progress);
    }

    ///////////////////////////////////////////
    //////////////////// 设置
    //////////////////// 下一课/上一课
    ///////////////////////////////////////////
    public void nextCourse(View view) {
        // Moving to another course is refused while audio is playing.
        if (audioPlayer.getState() == AudioPlayer.State.start) {
            Toast.makeText(this, "请暂停后使用该功能", Toast.LENGTH_SHORT).show();

            return;
        }

        // A null or -1 next id both mean there is no next course.
        if (course == null || course.getNextId() == null) {
            Toast.makeText(this, "没有下一课的相关信息", Toast.LENGTH_SHORT).show();

            return;
        } else if (course.getNextId() == -1) {
            Toast.makeText(this, "没有下一课的相关信息", Toast.LENGTH_SHORT).show();

            return;
        }

        final boolean isMember = LocalDataHelper.isMember(this);
        // For English content, non-members cannot move between courses.
        if (language.equals("english") && !isMember) {
            Toast.makeText(this, "成为会员即可解锁全部内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // courseId is updated before the fetch, so the load, later saves and finish all use the
        // new course.
        courseId = course.getNextId();

        // 播放下一课时， 语言默认为中文
        languageType = 0;
        // loadCourse hides playing mode and refetches; with languageType 0, applyCourse picks the
        // Chinese audio.
        loadCourse();
    }

    public void preCourse(View view) {
        // Mirrors nextCourse, using prevId in place of nextId.
        if (audioPlayer.getState() == AudioPlayer.State.start) {
            Toast.makeText(this, "请暂停后使用该功能", Toast.LENGTH_SHORT).show();

            return;
        }

        if (course == null || course.getPrevId() == null) {
            Toast.makeText(this, "没有上一课的相关信息", Toast.LENGTH_SHORT).show();

            return;
        } else if (course.getPrevId() == -1) {
            Toast.makeText(this, "没有上一课的相关信息", Toast.LENGTH_SHORT).show();

            return;
        }

        final boolean isMember = LocalDataHelper.isMember(this);
        if (language.equals("english") && !isMember) {
            Toast.makeText(this, "成为会员即可解锁全部内容", Toast.LENGTH_SHORT).show();

            return;
        }

        courseId = course.getPrevId();

        // 播放上一课时，语言默认为中文
        languageType = 0;
        loadCourse();
    }

    /**
     * 中／英切换
     */
    public void switchLanguage(View view) {
        // 要切换了，先停止播放
        audioPlayer.stop();

        // 0表示中文，1表示英文
        if (languageType == 0) {
            // Uses the same icons that updateLanguageSwitch sets for each languageType.
            view.setBackgroundResource(R.mipmap.icon_switch_language_english);
            languageType = 1;

            // The language loaders reuse the course data already fetched, with no new request.
            loadEnglishCourse();
        } else {
            view.setBackgroundResource(R.mipmap.icon_switch_language_chinese);
            languageType = 0;

            loadChineseCourse();
        }
    }

    // 选择重复次数
    public void showRepeatWindow(View view) {
        // The listener is set again each time the popup opens; the chosen index goes to
        // setRepeatCount.
        repeatPopup.setListener(position -> setRepeatCount(position));
        repeatPopup.showPopupWindow();
    }

    // 选择停顿
    public void showIntervalWindow(View view) {
        intervalPopup.setListener(position -> setIntervalSeconds(position));

        intervalPopup.showPopupWindow();
    }

    // 选择播放速率
    public void showRateView(View view) {
        ratePopup.setListener(position -> setPlaybackRate(position));
        ratePopup.showPopupWindow();
    }

    public void quickSelection(View view) {
        // Toggles the list; play hides it again when playback starts.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            quickSelectionList.setVisibility(View.VISIBLE);
        } else {
            quickSelectionList.setVisibility(View.GONE);
        }
    }

    // 显示设置，再次点击消失
    public void switchSettingsView(View view) {
        // The button's selected state stands for whether the settings panel is shown.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            settingContainer.setVisibility(View.VISIBLE);
        } else {
            settingContainer.setVisibility(View.GONE);
        }
    }

    public void lastSentence(View view) {
        // Time nodes are seconds. With index 3 and node 2 at 12.5, the seek goes to 12500 ms, and
        // a 200000 ms track puts the seek bar at 6 (6.25 truncated).
        int pos = audioPlayer.getSentenceIndex();
        // At the first sentence there is nothing before, so nothing changes.
        if (pos == 0) return;
        pos--;
        float time = 1000 * audioPlayer.getTimeNodes().get(pos);
        int msec = (int) time;
        audioPlayer.seekTo(msec);
        audioPlayer.setCurrentPosition(msec);

        int progress = (int)(time / totalDuration * 100);
        progressSeekBar.setProgress(progress);
    }

    public void nextSentence(View view) {
        int pos = audioPlayer.getSentenceIndex();
        // Stops at the index the player reports as the last sentence.
        if (pos >= audioPlayer.getLastSentenceIndex()) return;
        pos++;
        float time = 1000 * audioPlayer.getTimeNodes().get(pos);
        int msec = (int) time;
        audioPlayer.seekTo(msec);
        audioPlayer.setCurrentPosition(msec);


        // time is a float, so the division keeps its fraction until the final cast.
        int progress = (int)(time / totalDuration * 100);
        progressSeekBar.setProgress(progress);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes titleNodes; the node's own index picks the sentence whose start time,
        // in seconds, is the seek target.
        TitleNode node = titleNodes.get(position);
        int index = node.getIndex();

        // 时间轴 单位是秒
        float time = course.getNodes().getWavLengths().get(index);
        int msec = (int)(time * 1000);

        audioPlayer.seekTo(msec);
        audioPlayer.setCurrentPosition(msec);

        // Example: a start at 30 s on a 120000 ms track gives 30000 / 120000 * 100 = 25.
        int progress = (int)(time * 1000 / totalDuration * 100);
        progressSeekBar.setProgress(progress);
    }

    /////////////////////////////////////////////
    //////////////////// 回调
    /////////////////////////////////////////////
    @Override
    public void onProgress(final int position) {
        // The player callback may arrive off the main thread, so the seek bar update is posted.
        runOnUiThread(() -> updateProgress(position));

    }

    @Override
    public void onCompletion() {
        // Returns the controls to their idle layout; coverView is left as it is.
        startButton.setSelected(false);
        progressSeekBar.setProgress(0);
        backwardButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);

        lastSentenceButton.setVisibility(View.GONE);
        nextSentenceButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        settingsMenuButton.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(backwardButton);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(forwardButton);

        // Saving 0 makes the next opening of this course start from the beginning.
        saveProgress(0);
    }

    @Override
    public void onStarted() {

    }
    @Override
    public void onPrepared(int duration) {
        // Stored before anything is posted so every later millisecond-to-percent conversion uses
        // the new length.
        this.totalDuration = duration;
        String timeSeconds = TimeHelper.formatDuration(duration);

        // Refilled in place from the course's title nodes; when those are null, the list stays
        // empty.
        titleNodes.clear();

        if (course.getNodes().getNode() != null) {
            titleNodes.addAll(course.getNodes().getNode());
        }

        // View updates and restoring the position happen on the UI thread.
        runOnUiThread(() -> updatePlaybackUi(timeSeconds, duration));
    }

    private void loadCourse() {
        // Leaves playing mode while a new course is fetched.
        coverView.setVisibility(View.GONE);

        new HttpRequest<>(this, new CourseLoadCallback())
                .url("https://www.app.example/dictation/get_audio_v3")
                .withToken()
                .post(requestBody(courseId))
                .execute(CourseModel.class);
    }

    private RequestBody requestBody(int id) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as a string, for example 42 becomes {"id":"42"}.
        params.put("id", "" + id);

        return RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
    }

    private void applyCourse(final CourseModel resultModel) {
        // The request may finish after the screen has closed; in that case the player and dialog
        // are left untouched.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // languageType picks the Chinese or English audio and its matching time nodes, and reset
        // comes before prepare so the new URL is loaded.
        if (languageType == 0) {
            audioPlayer.setAudioUrl(resultModel.getAudio());
            audioPlayer.setTimeNodes(course.getNodes().getWavLengths());
            audioPlayer.reset();
            audioPlayer.prepare();
        } else {
            audioPlayer.setAudioUrl(resultModel.getEnAudio());
            audioPlayer.setTimeNodes(course.getEnNodes().getWavLengths());
            audioPlayer.reset();
            audioPlayer.prepare();
        }

        // Kept until updatePlaybackUi runs after the player reports prepared.
        loadingDialog = new ProgressDialog(DictationActivity.this);
        loadingDialog.setMessage("正在加载音频，请稍等。");
        loadingDialog.show();

        // The adapter already holds course, which the callback has just updated.
        contentAdapter.notifyDataSetChanged();

        // 更新中英切换按钮的状态
        updateLanguageSwitch();

        settingContainer.setVisibility(View.VISIBLE);
    }

    private void resetPlaybackUi() {
        // Shared by back, onBackPressed and the language loaders; it pauses and shows the idle
        // controls but leaves coverView and the start button state to the caller.
        audioPlayer.pause();

        backwardButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        lastSentenceButton.setVisibility(View.GONE);
        nextSentenceButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        settingsMenuButton.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(backwardButton);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(forwardButton);
    }

    /**
     * 更新中英切换按钮的显隐和样式
     */
    private void updateLanguageSwitch() {
        // 页面类型为1时才显示中英切换按钮
        if (course.getPageType() == 1) {
            switchLanguageButton.setVisibility(View.VISIBLE);
        } else {
            switchLanguageButton.setVisibility(View.GONE);
        }

        // 切换为中文的标记
        if (languageType == 0) {
            switchLanguageButton.setBackgroundResource(R.mipmap.icon_switch_language_chinese);
        } else {
            switchLanguageButton.setBackgroundResource(R.mipmap.icon_switch_language_english);
        }
    }

    private void saveProgress(int progress) {
        // The record holds the course id, the position in milliseconds and languageType, which
        // onCreate and updatePlaybackUi read back by course id.
        PlayedRecordDao recordHelper = new PlayedRecordDao(this);
        PlayedRecord record = new PlayedRecord();
        record.setCourseId(courseId);
        record.setPosition(progress); // 单位是毫秒
        record.setLanguage(languageType);

        recordHelper.save(record);
    }

    private void sendFeedback(String feedbackInput) {
        // Unlike the other requests, this one is sent without withToken; the result shows a
        // success or failure toast.
        HttpRequest<Empty> httpRequest = new HttpRequest<>(this, new ObjectResultCallback<Empty>() {
            @Override
            public void onFailure(String errMsg) {
                showFeedbackFailure(DictationActivity.this, "反馈失败，是否网络有问题？");
            }

            @Override
            public void onSuccess(Empty resultModel) {
                showFeedbackSuccess(DictationActivity.this, "反馈成功，感谢您的参与。");
            }
        });
        // Sends the user's text with the course id and the language string from the intent.
        Map<String, Object> params = new HashMap<>();
        params.put("content", feedbackInput);
        params.put("text_id", courseId);
        params.put("language", language);

        RequestBody requestBody = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);

        httpRequest.url("https://www.app.example/dictation/v2/feedback")
                .post(requestBody)
                .execute(Empty.class);
    }

    private void loadChineseCourse() {
        // 使用新内容去覆盖原来的内容
        restartPending = true;

        // The start button and controls go back to idle before the player is reset and pointed at
        // the Chinese audio.
        startButton.setSelected(false);
        resetPlaybackUi();

        // reset comes before setting the new URL and nodes, then prepare leads to onPrepared,
        // which sees restartPending.
        audioPlayer.reset();
        audioPlayer.setAudioUrl(course.getAudio());
        audioPlayer.setTimeNodes(course.getNodes().getWavLengths());
        audioPlayer.prepare();
    }

    private void loadEnglishCourse() {
        // 使用新内容去覆盖原来的内容
        restartPending = true;

        // Same steps as loadChineseCourse, but with the English audio and nodes.
        startButton.setSelected(false);
        resetPlaybackUi();

        audioPlayer.reset();
        audioPlayer.setAudioUrl(course.getEnAudio());
        audioPlayer.setTimeNodes(course.getEnNodes().getWavLengths());
        audioPlayer.prepare();
    }

    private void updateProgress(int position) {
        // The cast to float avoids integer division: 30000 of 120000 ms gives 0.25, then 25.
        int progress = (int) ((float) position / totalDuration * 100);
        progressSeekBar.setProgress(progress);
    }

    private void updatePlaybackUi(String durationText, int duration) {
        // The parameter shadows the field, so the field is reached through this.
        this.durationText.setText(durationText);

        // titleNodes was refilled in onPrepared just before this was posted.
        quickSelectionAdapter.notifyDataSetChanged();

        // After a language switch, playback starts from zero and the saved position is not
        // applied.
        if (restartPending) {
            // 设置播放进度为0
            restartPending = false;
            progressSeekBar.setProgress(0);

            // 确认隐藏loadingDialog弹窗
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // Hidden and dismissed, then cleared, so a later call finds no dialog.
                loadingDialog.hide();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            // 恢复之前的播放进度
            final PlayedRecordDao recordHelper = new PlayedRecordDao(this);
            final PlayedRecord currentRecord = recordHelper.findByCourseId(courseId);
            // A record of the other language is skipped: its position belongs to the audio that is
            // not loaded, as after moving to a course, which always loads Chinese.
            if (currentRecord != null && currentRecord.getLanguage() == languageType) {
                languageType = currentRecord.getLanguage();
                // Example: a saved position of 45000 ms on a 180000 ms track gives progress 25.
                int progress = (int)((float)currentRecord.getPosition() / duration * 100);

                // 设置seek进度
                progressSeekBar.setProgress(progress);

                // 设置音频播放到相应的毫秒数
                audioPlayer.seekTo(currentRecord.getPosition());
                // Both the seek and the resume position are set, so the next play continues from
                // the saved point.
                audioPlayer.setResumePosition(currentRecord.getPosition());
            } else {
                // 该课没有播放记录的相关记录
                progressSeekBar.setProgress(0);
            }

            // 确认隐藏loadingDialog弹窗
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.hide();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    private void setIntervalSeconds(int seconds) {
        // The popup index is used directly as seconds, shown as for example "3s".
        audioPlayer.setInterval(seconds);
        intervalText.setText(String.format(Locale.CHINA, "%ds", seconds));
    }

    // position 从0开始，实际值从1开始
    private void setRepeatCount(int position) {
        // Index 0 gives 1 repetition, shown as "1遍"; index 2 gives 3.
        audioPlayer.setRepeatCount(position + 1);
        repeatText.setText(String.format(Locale.CHINA, "%d遍", position + 1));
    }

    // position 从0开始，实际值从0.5开始，0.25步进
    private void setPlaybackRate(int position) {
        // Index 2 gives 0.5 + 0.5 = 1.0, and the %s of the float shows "x1.0"; index 0 gives x0.5.
        audioPlayer.setRate(0.5f + position * 0.25f);

        rateText.setText(String.format(Locale.CHINA, "x%s", 0.5f + position * 0.25f));

        // When audio is playing, play is called again after the rate is set.
        if (audioPlayer.getState() == AudioPlayer.State.start) {
            audioPlayer.play();
        }
    }
}
