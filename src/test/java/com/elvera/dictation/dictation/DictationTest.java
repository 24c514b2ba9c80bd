/*
 * Drives DictationActivity on stub courses, then AudioPlayer on its own. setUp registers the
 * course audio with ShadowMediaPlayer, and open waits until the audio is prepared. The tests then
 * read the seek bar percentage, the duration text and list sizes, and advance moves the main
 * looper's clock. The player tests build an AudioPlayer on a fake 3 s source and trace repeat and
 * interval timing through its playing state, sentence index and position. CameraUploadTest also
 * uses media, open and advance.
 */
package com.elvera.dictation.dictation;

import static com.elvera.dictation.testing.TestSupport.click;
import static com.elvera.dictation.testing.TestSupport.shown;
import static com.elvera.dictation.testing.TestSupport.text;
import static com.elvera.dictation.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.camera.CameraActivity;
import com.elvera.dictation.activities.dictation.DictationActivity;
import com.elvera.dictation.testing.AudioMedia;
import com.elvera.dictation.testing.TestSupport;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.time.Duration;
import java.util.Arrays;

import base.common.core.ui.dictation.player.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
* DictationActivity and its player (issue 4), against stubs/server. Course 3001: sentences start at 0, 1.8 and
* 3.6 s of 6.5 s; 9601 has Chinese (4.5 s) and English (6.4 s) audio.
*/
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        // Each test registers these audio URLs with ShadowMediaPlayer first, with durations read
        // by AudioMedia, so the page can prepare the course audio it fetches.
        media("3001_cn", "3002_cn", "9601_cn", "9601_en");
    }

    static void media(String... names) {
        for (String name : names) {
            // The URL must match the one the page builds from the server origin, /dictation/audio/
            // and the name, or the shadow player has no media info for it.
            String url = TestSupport.server().origin() + "/dictation/audio/" + name + ".wav";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(AudioMedia.durationOf(url), 0));
        }
    }

    static DictationActivity open(Intent intent) {
        DictationActivity activity = TestSupport.start(DictationActivity.class, intent);
        // The duration text leaving 00:00 marks the audio as prepared; progress and line counts
        // are read only after that.
        waitFor(() -> !"00:00".equals(text(activity, R.id.dictation_audio_duration_text)));
        return activity;
    }

    private DictationActivity open(int id, String language) {
        return open(new Intent(app, DictationActivity.class).putExtra("course_id", id).putExtra("language", language));
    }

    static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int progress(Activity activity) {
        return ((SeekBar) activity.findViewById(R.id.dictation_audio_play_seek_bar)).getProgress();
    }

    private static int lines(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /** Lets go of a popup's seek bar at that step, as a finger would. */
    private static void release(int id, int step) {
        SeekBar bar = (SeekBar) shown(id);
        // The page's listener is taken from the shadow and its stop-tracking callback is called by
        // hand, because setProgress alone does not fire it.
        bar.setProgress(step);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void courseLoadsPlaysPausesTakesSettingsAndFinishesToTheAnswerPhoto() {
        DictationActivity activity = open(3001, "chinese");
        // 6.5 s shows as 00:06: the fraction of a second is cut off, not rounded.
        assertEquals("00:06", text(activity, R.id.dictation_audio_duration_text));
        assertEquals(3, lines(activity, R.id.dictation_audio_list_view));
        click(activity, R.id.dictation_start_button);
        assertTrue(activity.findViewById(R.id.dictation_cover_view).isShown());
        advance(2000);
        int played = progress(activity);
        // Progress is a percentage of the course: 2 s of 6.5 s is about 30.7, and the bound of 29
        // leaves room for timer slack.
        assertTrue(played >= 29);
        click(activity, R.id.dictation_start_button);
        advance(2000);
        assertEquals(played, progress(activity));

        click(activity, R.id.dictation_repeat_text);
        shown(R.id.popup_repeat_3).performClick();
        assertEquals("3遍", text(activity, R.id.dictation_repeat_text));
        click(activity, R.id.dictation_interval_text);
        // Step 2 of the interval bar gives 2s, and step 6 of the rate bar gives x2.0.
        release(R.id.popup_interval_seek_bar, 2);
        assertEquals("2s", text(activity, R.id.dictation_interval_text));
        click(activity, R.id.dictation_rate_text);
        release(R.id.popup_rate_seek_bar, 6);
        assertEquals("x2.0", text(activity, R.id.dictation_rate_text));

        click(activity, R.id.dictation_start_button);
        click(activity, R.id.dictation_finish_dictation);
        Intent photo = TestSupport.started(CameraActivity.class);
        assertEquals(3001, photo.getIntExtra("id", 0));
    }

    @Test
    public void sentencesQuickSelectionAndCoursesAreStepped() {
        DictationActivity activity = open(3001, "chinese");
        click(activity, R.id.dictation_last_sentence);
        // Previous sentence from the first one stays at 0. Next moves to 1.8 s, which is 27.7
        // percent and shows as 27, then to 3.6 s, 55.4 shown as 55. A further next on the last
        // sentence stays there.
        assertEquals(0, progress(activity));
        click(activity, R.id.dictation_next_sentence);
        assertEquals(27, progress(activity));
        click(activity, R.id.dictation_next_sentence);
        click(activity, R.id.dictation_next_sentence);
        assertEquals(55, progress(activity));
        click(activity, R.id.dictation_audio_quick_selection_button);
        assertEquals(3, lines(activity, R.id.dictation_audio_quick_selection_list_view));
        ((RecyclerView) activity.findViewById(R.id.dictation_audio_quick_selection_list_view)).getChildAt(1).performClick();
        // Picking the second row of the quick-selection list jumps to the same 1.8 s start.
        assertEquals(27, progress(activity));

        click(activity, R.id.dictation_start_button);
        click(activity, R.id.dictation_forward_button);
        // Stepping courses while playing is refused with a toast asking to pause first.
        assertEquals("请暂停后使用该功能", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.dictation_start_button);
        click(activity, R.id.dictation_forward_button);
        // After a pause, forward loads the next course, which has two sentences; backward brings
        // back the three sentences of 3001.
        waitFor(() -> lines(activity, R.id.dictation_audio_list_view) == 2);
        click(activity, R.id.dictation_backward_button);
        waitFor(() -> lines(activity, R.id.dictation_audio_list_view) == 3);

        // Without membership, forward from 9601 is refused with the members-only toast.
        click(open(9601, "english"), R.id.dictation_forward_button);
        assertEquals("成为会员即可解锁全部内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSwitchesAndFeedbackIsSentOnlyWithText() {
        DictationActivity activity = open(9601, "english");
        // 00:04 matches the 4.5 s Chinese audio even though english was asked for; after the
        // switch, 00:06 matches the 6.4 s English audio.
        assertEquals("00:04", text(activity, R.id.dictation_audio_duration_text));
        click(activity, R.id.dictation_switch_language_button);
        waitFor(() -> "00:06".equals(text(activity, R.id.dictation_audio_duration_text)));

        click(activity, R.id.dictation_feedback_button);
        shown(R.id.popup_view_feedback_confirm).performClick();
        assertEquals("请输入具体内容", ShadowToast.getTextOfLatestToast());
        ((EditText) shown(R.id.view_feedback_edit_view)).setText("第二句听不清");
        shown(R.id.popup_view_feedback_confirm).performClick();
        waitFor(() -> "反馈成功，感谢您的参与。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playingIsReportedAndLeavingSavesHistoryAndPositionWhichTheNextOpenRestores() {
        TestSupport.login(app);
        DictationActivity activity = open(3001, "chinese");
        click(activity, R.id.dictation_start_button);
        advance(2000);
        click(activity, R.id.dictation_start_button);
        int played = progress(activity);
        // The stub server must record 3001 as played for the signed-in number before the page is
        // left.
        waitFor(() -> TestSupport.server().played(TestSupport.MOBILE).contains(3001));
        activity.finish();
        // Finishing saves the course as the last Chinese one along with its position, and the next
        // open restores the same progress.
        assertEquals(3001, LocalDataHelper.getLastChineseCourse(app).getId());

        DictationActivity again = open(3001, "chinese");
        waitFor(() -> progress(again) == played);
    }

    @Test
    public void aCourseReachedByForwardPlaysChineseFromTheStartThoughItsRecordIsEnglish() {
        // 9602 is first played in English for two seconds and then left, so its saved record is
        // English with a position.
        media("9602_cn", "9602_en");
        DictationActivity before = open(9602, "chinese");
        click(before, R.id.dictation_switch_language_button);
        waitFor(() -> "00:05".equals(text(before, R.id.dictation_audio_duration_text)));
        click(before, R.id.dictation_start_button);
        advance(2000);
        click(before, R.id.dictation_start_button);
        before.finish();

        DictationActivity activity = open(9601, "chinese");
        // This open's loading dialog is kept so the wait below can tell the forward's own loading
        // dialog apart from it, and wait until that one is dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        click(activity, R.id.dictation_forward_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != loading && !ShadowDialog.getLatestDialog().isShowing());
        // Reached by forward, 9602 starts at 0 in Chinese, not at the saved English position;
        // switching shows the 00:05 English length.
        assertEquals(0, progress(activity));
        click(activity, R.id.dictation_switch_language_button);
        waitFor(() -> "00:05".equals(text(activity, R.id.dictation_audio_duration_text)));
    }

    // The player's rules, on three sentences of one second each

    private AudioPlayer player(int repeat, int interval) {
        // A 3000 ms source split into sentences at 0, 1 and 2 s; advance(10) lets the shadow's
        // zero-delay prepare complete on the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayer player = new AudioPlayer(app);
        player.setAudioUrl("a.wav");
        player.setTimeNodes(Arrays.asList(0f, 1f, 2f));
        player.setRepeatCount(repeat);
        player.setInterval(interval);
        player.prepare();
        advance(10);
        return player;
    }

    private static void assertAt(AudioPlayer player, boolean playing, int sentence, int from, int to) {
        // A window is checked instead of an exact position, because looper steps can let the
        // position land a little past the exact time.
        int position = player.getMediaPlayer().getCurrentPosition();
        assertEquals(playing, player.getMediaPlayer().isPlaying());
        assertEquals(sentence, player.getSentenceIndex());
        assertTrue(position + " in " + from + ".." + to, position >= from && position <= to);
    }

    @Test
    public void eachSentenceIsRepeatedWithTheIntervalAfterEachPlay() {
        AudioPlayer player = player(2, 1);
        // Trace with repeat 2 and a 1 s interval. At 0.9 s sentence 0 plays near 900. At 1.5 s it
        // has ended at 1000 and is waiting. At 2.5 s the second play, restarted from 0 at 2.0 s,
        // is near 500. At 3.5 s it has ended again and moved to sentence 1, paused at that
        // sentence's start of 1000 for the interval. At 4.5 s sentence 1 plays from 1000, near
        // 1500.
        player.play();
        advance(900);
        assertAt(player, true, 0, 850, 950);
        advance(600);
        assertAt(player, false, 0, 1000, 1100);
        advance(1000);
        assertAt(player, true, 0, 400, 550);
        advance(1000);
        assertAt(player, false, 1, 1000, 1100);
        advance(1000);
        assertAt(player, true, 1, 1350, 1550);
    }

    @Test
    public void theCoursePlaysThroughToTheStartAndASavedPositionIsWhereTheNextPlayStarts() {
        AudioPlayer player = player(1, 0);
        player.play();
        // With one play and no interval the course runs out by 3 s; on completion it is stopped
        // and rewound to 0 on sentence 0.
        advance(3500);
        assertEquals(AudioPlayer.State.completion, player.getState());
        assertAt(player, false, 0, 0, 0);
        // A resume position of 2200 falls in sentence 2, which starts at 2000, and play starts
        // there, so 100 ms later the position is near 2300.
        player.setResumePosition(2200);
        player.resume();
        player.play();
        advance(100);
        assertAt(player, true, 2, 2250, 2350);
    }
}
