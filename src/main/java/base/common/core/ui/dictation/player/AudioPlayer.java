/*
 * Wraps one MediaPlayer and drives it from a main-looper handler: callers set the source, time
 * nodes and repeat options, then call prepare() and play(), and a play() made during preparation
 * fires once it ends. While playing, a tick every 50 ms reports progress and ends a sentence once
 * the position passes the next node; the last sentence ends through the completion callback
 * instead. Each sentence end either pauses for the interval and restarts the same or the next
 * sentence, or finishes the course. All these paths share state, sentenceIndex, playedTimes and
 * the waiting and seeking flags.
 */
package base.common.core.ui.dictation.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a course's audio sentence by sentence on its time nodes (the second each sentence starts at):
 * each sentence is played repeatCount times with interval seconds of silence after each play, at the rate set.
 */
public class AudioPlayer
    {
        /**
         * stop, idle and preparing are not ready (see isReady()), so in those states play() and
         * seekTo() return without touching the media.
         */
        public enum State
            {
                idle, preparing, prepared, start, pause, stop, completion
            }

        private static final String TAG = AudioPlayer.class.getSimpleName();
        private static final int TICK_MS = 50;

        private final MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * Bound to the main looper; removeCallbacksAndMessages(null) on it drops both the tick and
         * any pending end-of-interval restart.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::checkSentence;
        private AudioPlayerListener listener;
        private State state = State.idle;
        private String audioUrl;
        private List<Float> timeNodes = new ArrayList<>();
        private int repeatCount = 1;
        private int interval = 0;
        private float rate = 1f;
        private int sentenceIndex = 0;
        /**
         * Completed plays of the current sentence; it is set back to 0 as soon as it reaches
         * repeatCount.
         */
        private int playedTimes = 0;
        /**
         * -1 means no saved position; resume() uses it once and then clears it.
         */
        private int resumePosition = -1;
        /**
         * True during the silent interval after a play, while the media is paused but state stays
         * start.
         */
        private boolean waiting = false;
        /**
         * Set by seekTo() and cleared by the seek-complete callback; while it is true the tick
         * ends no sentence, because the position it reads may still be the one from before the
         * seek.
         */
        private boolean seeking = false;
        /**
         * Set when play() is called during preparing, so that onMediaPrepared() starts playback;
         * pause() cancels it.
         */
        private boolean startWhenPrepared = false;

        public AudioPlayer(Context context)
            {
                mediaPlayer.setOnPreparedListener(mp -> onMediaPrepared());
                mediaPlayer.setOnCompletionListener(mp -> onSentenceEnd());
                mediaPlayer.setOnSeekCompleteListener(mp -> seeking = false);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                mediaPlayer.setOnErrorListener((mp, what, extra) ->
                    {
                        Log.e(TAG, "media error " + what + "/" + extra);
                        state = State.stop;
                        return true;
                    });
            }

        public void setListener(AudioPlayerListener listener)
            {
                this.listener = listener;
            }

        public void setAudioUrl(String audioUrl)
            {
                this.audioUrl = audioUrl;
            }

        public void setTimeNodes(List<Float> timeNodes)
            {
                // The given list is kept, not copied; null becomes an empty list, and with no
                // nodes the whole file acts as one sentence that ends only at completion and is
                // replayed repeatCount times.
                this.timeNodes = timeNodes == null ? new ArrayList<>() : timeNodes;
            }

        public List<Float> getTimeNodes()
            {
                return timeNodes;
            }

        public void setRepeatCount(int repeatCount)
            {
                // Zero or negative counts become 1, so each sentence plays at least once.
                this.repeatCount = Math.max(1, repeatCount);
            }

        /** Seconds of silence after each play of a sentence. */
        public void setInterval(int seconds)
            {
                interval = Math.max(0, seconds);
            }

        /** Takes effect at the next play(). */
        public void setRate(float rate)
            {
                this.rate = rate;
            }

        public State getState()
            {
                return state;
            }

        public MediaPlayer getMediaPlayer()
            {
                return mediaPlayer;
            }

        public int getSentenceIndex()
            {
                return sentenceIndex;
            }

        public int getLastSentenceIndex()
            {
                return timeNodes.size() - 1;
            }

        /** The position play() starts from after the next resume(). */
        public void setResumePosition(int position)
            {
                resumePosition = position;
            }

        public void reset()
            {
                handler.removeCallbacksAndMessages(null);
                // Puts the MediaPlayer back in its idle state, the only one in which prepare() can
                // set a new data source.
                mediaPlayer.reset();
                state = State.idle;
                sentenceIndex = 0;
                playedTimes = 0;
                resumePosition = -1;
                waiting = false;
                seeking = false;
                startWhenPrepared = false;
            }

        public void prepare()
            {
                if (audioUrl == null) return;
                try
                    {
                        mediaPlayer.setDataSource(audioUrl);
                        mediaPlayer.prepareAsync();
                        state = State.preparing;
                    }
                catch (IOException | IllegalStateException e)
                    {
                        Log.e(TAG, "cannot prepare " + audioUrl, e);
                    }
            }

        private void onMediaPrepared()
            {
                state = State.prepared;
                if (listener != null) listener.onPrepared(mediaPlayer.getDuration());
                if (startWhenPrepared) play();
            }

        /** Moves to the saved resume position, if one was set. */
        public void resume()
            {
                if (resumePosition < 0 || !isReady()) return;
                seekTo(resumePosition);
                setCurrentPosition(resumePosition);
                resumePosition = -1;
            }

        /** Starts or continues playing; while playing, applies a new rate. */
        public void play()
            {
                // Recorded before the ready check, which returns at once while preparing.
                if (state == State.preparing) startWhenPrepared = true;
                if (!isReady()) return;
                state = State.start;
                // During an interval the pending restart will start the media, so starting it here
                // would cut the silence short.
                if (!waiting) startMedia();
                if (listener != null) listener.onStarted();
            }

        public void pause()
            {
                startWhenPrepared = false;
                handler.removeCallbacksAndMessages(null);
                if (waiting)
                    {
                        // the pause fell in an interval: go on from the start of the sentence due next
                        waiting = false;
                        seekTo(sentenceStart(sentenceIndex));
                    }
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                if (state == State.start) state = State.pause;
            }

        public void stop()
            {
                handler.removeCallbacksAndMessages(null);
                waiting = false;
                // MediaPlayer.stop() is only allowed after preparation; afterwards isReady() is
                // false, so playing again needs reset() and then prepare().
                if (isReady()) mediaPlayer.stop();
                state = State.stop;
            }

        public void release()
            {
                handler.removeCallbacksAndMessages(null);
                // The MediaPlayer cannot be used after release(); state reads idle, but a later
                // prepare() only logs the error it catches.
                mediaPlayer.release();
                state = State.idle;
            }

        /** Moves the audio to a position in ms. */
        public void seekTo(int position)
            {
                if (!isReady()) return;
                seeking = true;
                mediaPlayer.seekTo(position);
            }

        /** Tells the player the position it was moved to: that sentence is played next, from its first play. */
        public void setCurrentPosition(int position)
            {
                sentenceIndex = 0;
                // Walks forward while the position reaches the next node's start: with nodes at 0,
                // 4.5 and 9 s, position 5000 stops at index 1 and 9000 at index 2.
                while (sentenceIndex < getLastSentenceIndex() && position >= sentenceStart(sentenceIndex + 1))
                    {
                        sentenceIndex++;
                    }
                playedTimes = 0;
                // A move made during an interval cancels the pending restart and, if playing,
                // starts the new sentence at once.
                if (waiting)
                    {
                        handler.removeCallbacksAndMessages(null);
                        waiting = false;
                        if (state == State.start) startMedia();
                    }
            }

        private boolean isReady()
            {
                return state == State.prepared || state == State.start || state == State.pause || state == State.completion;
            }

        private int sentenceStart(int index)
            {
                // Node seconds become truncated milliseconds, so 4.5 gives 4500; an index past the
                // end of the list gives 0.
                return index < timeNodes.size() ? (int) (timeNodes.get(index) * 1000) : 0;
            }

        private void startMedia()
            {
                try
                    {
                        // A refused rate is logged, and playback starts at whatever rate the
                        // player already had.
                        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(rate));
                    }
                catch (IllegalArgumentException | IllegalStateException e)
                    {
                        Log.e(TAG, "rate " + rate + " refused", e);
                    }
                mediaPlayer.start();
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, TICK_MS);
            }

        private void checkSentence()
            {
                if (state != State.start || waiting) return;
                int position = mediaPlayer.getCurrentPosition();
                if (listener != null) listener.onProgress(position);
                // The last sentence has no next node, so only the completion callback can end it.
                if (!seeking && sentenceIndex < getLastSentenceIndex() && position >= sentenceStart(sentenceIndex + 1))
                    {
                        // The tick is not posted again here; onSentenceEnd() either waits and then
                        // calls startMedia(), which posts it again, or finishes the course.
                        onSentenceEnd();
                    }
                else
                    {
                        handler.postDelayed(tick, TICK_MS);
                    }
            }

        /** One play of the current sentence ended: play it again, go to the next one, or finish. */
        private void onSentenceEnd()
            {
                // Ignores ends that arrive in any state other than start, such as a completion
                // after an error has set stop.
                if (state != State.start) return;
                playedTimes++;
                // With repeatCount 2, the first end leaves playedTimes at 1 and replays the
                // sentence, and the second sets it back to 0 and moves on.
                if (playedTimes >= repeatCount)
                    {
                        playedTimes = 0;
                        if (sentenceIndex >= getLastSentenceIndex())
                            {
                                finishCourse();
                                return;
                            }
                        sentenceIndex++;
                    }
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                waiting = true;
                handler.postDelayed(() ->
                    {
                        waiting = false;
                        seekTo(sentenceStart(sentenceIndex));
                        startMedia();
                    }, interval * 1000L);
            }

        private void finishCourse()
            {
                handler.removeCallbacksAndMessages(null);
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                // completion counts as ready, so a later play() starts the course again from the
                // first sentence.
                state = State.completion;
                sentenceIndex = 0;
                seekTo(0);
                if (listener != null) listener.onCompletion();
            }
    }
