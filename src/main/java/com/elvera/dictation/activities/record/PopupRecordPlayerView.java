/*
 * A popup that plays one recorded audio file through a player control bar and lets the user step
 * playback speed through five fixed values. The constructor builds the content view once, which
 * creates the player and wires the speed buttons. setData stores the title, path and duration, and
 * showPopupWindow then loads that path into the player, paused, and fills in the title and
 * duration text. dismiss stops playback that is running, and onDestroy releases the player and the
 * partial wake lock that the constructor takes when the device supports one.
 */
package com.elvera.dictation.activities.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.elvera.dictation.R;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import app.dictation.core.util.TimeHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import razerdp.basepopup.BasePopupWindow;

public class PopupRecordPlayerView extends BasePopupWindow {
    private static final String TAG = PopupRecordPlayerView.class.getSimpleName();
    private Button closeButton;
    private TextView titleText;
    private TextView dateText;
    private PlayerControlView controllerView;
    private SimpleExoPlayer player;
    private String title = "";
    private String filePath = "";
    private long recordTime = 0;
    private ExecutorService executor;
    private Button slowButton;
    private Button fastButton;
    private TextView speedTips;
    // Playback speeds from fastest to slowest; speedIndex points at the current one.
    private static float[] SPEEDS = {1.5f, 1.25f, 1.0f, 0.75f, 0.5f};
    /**
     * Index 2 selects 1.0f, normal speed. The slow button moves the index toward 4 (0.5f) and the
     * fast button moves it toward 0 (1.5f).
     */
    private int speedIndex = 2;
    private PowerManager.WakeLock wakeLock;
    private DefaultTimeBar timeBar;

    @SuppressLint("InvalidWakeLockTag")
    public PopupRecordPlayerView(Context context) {
        super(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When the level is unsupported, wakeLock stays null, and onDestroy checks for that before
        // releasing.
        boolean support = powerManager.isWakeLockLevelSupported(PowerManager.PARTIAL_WAKE_LOCK);
        if (support) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK");
            // Held for at most 30 minutes.
            wakeLock.acquire(1000 * 60 * 30);
        }
        // Building the content here means every view field and the player exist once the
        // constructor returns, before setData or showPopupWindow can be called.
        setContentView(onCreateContentView());
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        // These fields come from setData. Without that call, the defaults give an empty title, a
        // zero duration and an empty path.
        titleText.setText(title);
        dateText.setText(TimeHelper.formatDuration(recordTime));
        MediaItem mediaItem = MediaItem.fromUri(filePath);
        player.setMediaItem(mediaItem);
        // The media is loaded but waits for the user to press play in controllerView. A new media
        // item replaces the previous one each time the popup is shown.
        player.setPlayWhenReady(false);
        player.prepare();
    }

    public View onCreateContentView() {
        View rootView = createPopupById(R.layout.popup_record_player_view);
        closeButton = rootView.findViewById(R.id.popup_record_play_close);
        closeButton.setOnClickListener(new CloseListener());
        titleText = rootView.findViewById(R.id.popup_record_play_title);
        dateText = rootView.findViewById(R.id.popup_record_play_date);
        speedTips = rootView.findViewById(R.id.popup_record_play_speed_tips);
        slowButton = rootView.findViewById(R.id.popup_record_play_slow);
        fastButton = rootView.findViewById(R.id.popup_record_play_fast);
        controllerView = rootView.findViewById(R.id.popup_record_controller_view);
        // player is only ever assigned here, so it is null until onCreateContentView has run.
        executor = Executors.newSingleThreadExecutor();
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setPlayWhenReady(false);
        // Binding the player gives controllerView its play and pause controls and the time bar for
        // this player.
        controllerView.setPlayer(player);
        slowButton.setOnClickListener(new SlowListener());
        fastButton.setOnClickListener(new FastListener());
        // Shows the starting speed, SPEEDS[2] = 1.0.
        speedTips.setText(String.format("当前为%s倍速播放", SPEEDS[speedIndex]));
        return rootView;
    }

    public void setData(String title, String filePath, long recordTime) {
        this.filePath = filePath;
        this.title = title;
        this.recordTime = recordTime;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Guard for a call that comes before onCreateContentView has created the player.
        if (player == null) return;
        // A paused player is left as it is. The next showPopupWindow sets a new media item and
        // prepares it again in either case.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Runs when the screen that holds the popup is destroyed: the player and the wake lock are let go.
     */
    @Override
    public void onDestroy() {
        // A released player cannot be used again, so the popup must not be shown after this.
        if (player != null) player.release();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        super.onDestroy();
    }

    public class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    public class SlowListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick: " + speedIndex);
            // Speed changes are ignored below Android M (API 23).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (player == null) {
                return;
            }
            // Index 4 is the last entry, 0.5f, so slowing stops there. For example, one tap from
            // index 2 (1.0) moves to index 3 (0.75).
            if (speedIndex == 4) {
                return;
            }
            speedIndex += 1;
            PlaybackParameters playbackParameters = new PlaybackParameters(SPEEDS[speedIndex]);
            player.setPlaybackParameters(playbackParameters);
            speedTips.setText(String.format("当前为%s倍速播放", SPEEDS[speedIndex]));
        }
    }

    public class FastListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (player == null) {
                return;
            }
            // Index 0 is 1.5f, the fastest entry. For example, one tap from index 2 moves to index
            // 1 (1.25).
            if (speedIndex == 0) {
                return;
            }
            speedIndex -= 1;
            PlaybackParameters playbackParameters = new PlaybackParameters(SPEEDS[speedIndex]);
            player.setPlaybackParameters(playbackParameters);
            speedTips.setText(String.format("当前为%s倍速播放", SPEEDS[speedIndex]));
        }
    }
}
