/*
 * Exercises recording, saving, listing, deleting and playing audio records under Robolectric,
 * checking both the screens and what RecordStore holds for the user that setUp logs in. setUp
 * keeps that user's id and installs AudioMedia before any activity starts. The list tests create
 * records through seed, which writes a one-second WAV file and stores a matching Record, so
 * deletion and playback work on files that exist on disk. saveWithTitle drives the save dialog of
 * RecordActivity, and timing checks wait on the displayed counter text.
 */
package com.elvera.dictation.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.record.PopupRecordPlayerView;
import com.elvera.dictation.activities.record.RecordActivity;
import com.elvera.dictation.activities.record.RecordListActivity;
import com.elvera.dictation.testing.AudioMedia;
import com.elvera.dictation.testing.TestSupport;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import app.dictation.core.StoragePathHelper;
import app.dictation.core.data.Record;
import app.dictation.core.data.RecordStore;

@RunWith(RobolectricTestRunner.class)
public class RecordTest
    {
        /**
         * The permissions the record screen is tested with, granted either before the screen
         * starts or after it asks.
         */
        private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        private Application app;
        private String userId;

        @Before
        public void setUp()
            {
                app = RuntimeEnvironment.getApplication();
                // The student id is the user id under which records are seeded and looked up.
                userId = TestSupport.login(app).getStudentId();
                AudioMedia.install();
            }

        @Test
        public void recordPauseResumeAndSaveWithTitleThenOpenTheList()
            {
                RecordActivity activity = TestSupport.start(RecordActivity.class);
                // Confirming the app's own explanation dialog leads to the system request, whose
                // first permission must be RECORD_AUDIO.
                ShadowDialog.getLatestDialog().findViewById(R.id.authorization_popup_confirm).performClick();
                assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(app).grantPermissions(PERMISSIONS);
                // Request code 1 and an all-granted result array (PERMISSION_GRANTED is 0) are
                // passed by hand, as the system would after a user allowed; the screen must then
                // stay open.
                activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
                assertFalse(activity.isFinishing());

                View button = activity.findViewById(R.id.record_start_button);
                TextView time = activity.findViewById(R.id.record_time_text_view);
                // The start button toggles: the first click records and shows the tips, the second
                // pauses and hides them, the third resumes, the fourth pauses again before saving.
                button.performClick();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.record_playing_tips).getVisibility());
                TestSupport.waitFor(() -> time.getText().toString().equals("00:01"));
                button.performClick();
                assertEquals(View.GONE, activity.findViewById(R.id.record_playing_tips).getVisibility());
                button.performClick();
                // The counter goes on from where the pause left it.
                TestSupport.waitFor(() -> time.getText().toString().equals("00:02"));
                button.performClick();
                saveWithTitle(activity, "第一课");
                // The counter goes back to 00:00 once the save has gone through.
                TestSupport.waitFor(() -> time.getText().toString().equals("00:00"));

                List<Record> records = new RecordStore(app).listRecords(userId);
                assertEquals(1, records.size());
                assertEquals("第一课", records.get(0).getTitle());
                assertTrue(new File(records.get(0).getPath()).exists());
                // Two counted seconds make the stored duration at least 1800 ms; the bound sits
                // below 2000 to allow for timing.
                assertTrue(records.get(0).getDuration() >= 1800);
                activity.findViewById(R.id.record_history_button).performClick();
                TestSupport.started(RecordListActivity.class);
            }

        @Test
        public void anEmptyTitleFallsBackToTheDateAndTime()
            {
                // Granted before the screen starts, so this test taps start straight away.
                shadowOf(app).grantPermissions(PERMISSIONS);
                RecordActivity activity = TestSupport.start(RecordActivity.class);
                activity.findViewById(R.id.record_start_button).performClick();
                activity.findViewById(R.id.record_start_button).performClick();
                // An empty title must be replaced by a date and time: a four-digit year, two-digit
                // month and day, then hours and minutes.
                saveWithTitle(activity, "");
                TestSupport.waitFor(() -> new RecordStore(app).listRecords(userId).size() == 1);
                assertTrue(new RecordStore(app).listRecords(userId).get(0).getTitle().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            }

        @Test
        public void editSelectAndDeleteRemovesTheSelectedRecordsAndTheirFiles() throws IOException
            {
                // The three records differ only in title and lastModified; the list must show all
                // three.
                File first = seed("一", 1000);
                File second = seed("二", 2000);
                File third = seed("三", 3000);
                RecordListActivity activity = TestSupport.start(RecordListActivity.class);
                RecyclerView list = activity.findViewById(R.id.record_list_view);
                assertEquals(3, list.getChildCount());
                View edit = activity.findViewById(R.id.record_edit_button);
                View delete = activity.findViewById(R.id.record_delete_button);
                // Deleting with nothing selected only leaves edit mode.
                edit.performClick();
                delete.performClick();
                assertEquals(View.VISIBLE, edit.getVisibility());

                edit.performClick();
                assertEquals(View.VISIBLE, delete.getVisibility());
                // Advances the main looper by 100 ms so work posted on entering edit mode runs
                // before rows are clicked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Rows 0 and 2 are selected; whichever way the list orders by lastModified, the
                // row between them is 二, the only record and file that must remain.
                list.getChildAt(0).performClick();
                list.getChildAt(2).performClick();
                delete.performClick();
                // Deleting a selection asks for confirmation; its positive button removes the
                // records and their files and ends edit mode, hiding the delete button.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestSupport.waitFor(() -> list.getChildCount() == 1);
                assertEquals("二", ((TextView) list.getChildAt(0).findViewById(R.id.item_record_title)).getText().toString());
                List<Record> records = new RecordStore(app).listRecords(userId);
                assertEquals(1, records.size());
                assertEquals(second.getPath(), records.get(0).getPath());
                assertFalse(first.exists() || third.exists());
                assertTrue(second.exists());
                assertEquals(View.GONE, delete.getVisibility());
            }

        @Test
        public void aClickedRecordPlaysInThePopup() throws IOException
            {
                seed("古诗", 1000);
                ActivityController<RecordListActivity> controller = Robolectric.buildActivity(RecordListActivity.class).setup();
                RecyclerView list = controller.get().findViewById(R.id.record_list_view);
                list.getChildAt(0).performClick();
                View popup = TestSupport.popup();
                assertEquals("古诗", ((TextView) popup.findViewById(R.id.popup_record_play_title)).getText().toString());
                // The date field shows 00:01, the seeded duration of 1000 ms as minutes and
                // seconds.
                assertEquals("00:01", ((TextView) popup.findViewById(R.id.popup_record_play_date)).getText().toString());
                Player player = ((PlayerControlView) popup.findViewById(R.id.popup_record_controller_view)).getPlayer();
                // The player's thread runs on the looper clock: let it move on until the file's track is read.
                TestSupport.waitFor(20, () -> player.getCurrentTrackGroups().length == 1);
                // exo_play is the control view's play button; afterwards the player must want to
                // play and hold no error.
                popup.findViewById(R.id.exo_play).performClick();
                assertTrue(player.getPlayWhenReady());
                assertNull(player.getPlayerError());
                // leaving the list lets the player go: its playback thread ends
                popup.findViewById(R.id.popup_record_play_close).performClick();
                controller.pause().stop().destroy();
                TestSupport.waitFor(() -> !((ExoPlayer) player).getPlaybackLooper().getThread().isAlive());
            }

        @Test
        public void theSpeedStaysWithinItsList()
            {
                // The popup is built directly over a started list screen, so no record is needed
                // to test its speed control.
                PopupRecordPlayerView popup = new PopupRecordPlayerView(TestSupport.start(RecordListActivity.class));
                View view = popup.getContentView();
                TextView tips = view.findViewById(R.id.popup_record_play_speed_tips);
                Player player = ((PlayerControlView) view.findViewById(R.id.popup_record_controller_view)).getPlayer();
                assertEquals("当前为1.0倍速播放", tips.getText().toString());
                for (int i = 0; i < 3; i++)
                    {
                        view.findViewById(R.id.popup_record_play_fast).performClick();
                    }
                // Only the resulting values are fixed, in both the tips text and the player's
                // speed: 1.5 after three raises from 1.0, and 0.5 after five lowerings from there.
                assertEquals("当前为1.5倍速播放", tips.getText().toString());
                assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
                for (int i = 0; i < 5; i++)
                    {
                        view.findViewById(R.id.popup_record_play_slow).performClick();
                    }
                assertEquals("当前为0.5倍速播放", tips.getText().toString());
                assertEquals(0.5f, player.getPlaybackParameters().speed, 0f);
            }

        private static void saveWithTitle(RecordActivity activity, String title)
            {
                activity.findViewById(R.id.record_save_button).performClick();
                // The save dialog is taken right after the click, so it has to be showing by then;
                // its edit field takes the title before the positive button confirms.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) dialog.findViewById(R.id.record_confirm_edit)).setText(title);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }

        /** A stored recording of the signed-in user: one second of silent 8 kHz 16-bit WAV. */
        private File seed(String title, long lastModified) throws IOException
            {
                // The title doubles as the file name, so seeded titles must be valid file names
                // and distinct within a test.
                File file = new File(StoragePathHelper.getDirectory(app), title + ".wav");
                // 44 header bytes plus 16000 data bytes: 8000 samples a second times 2 bytes per
                // 16-bit mono sample is 16000 bytes for one second; allocate zero-fills, so the
                // samples are silence.
                ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
                // Standard RIFF/WAVE header: RIFF size 36 + 16000 (file length minus 8), fmt chunk
                // length 16, format 1 for PCM, 1 channel, 8000 Hz, byte rate 16000, block align 2,
                // 16 bits per sample, then a data chunk of 16000 bytes.
                wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                        .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes()).putInt(16000);
                try (FileOutputStream out = new FileOutputStream(file))
                    {
                        out.write(wav.array());
                    }
                // The Record points at the file by absolute path and has duration 1000 ms to match
                // the audio; lastModified gives the records an order.
                Record record = new Record();
                record.setUserId(userId);
                record.setTitle(title);
                record.setPath(file.getAbsolutePath());
                record.setDuration(1000);
                record.setLastModified(lastModified);
                new RecordStore(app).save(record);
                return file;
            }
    }
