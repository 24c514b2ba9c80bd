package base.common.core.ui.dictation.player;

/**
 * Told by AudioPlayer, on the main thread, what the playback does.
 */
public interface AudioPlayerListener
    {
        /** The audio is ready; duration in ms. */
        void onPrepared(int duration);

        void onStarted();

        /** The playing position in ms, a few times a second. */
        void onProgress(int position);

        /** Every sentence has been played. */
        void onCompletion();
    }
