// Stand-in for com.zlw.main.recorderlib.RecordManager (ZlwAudioRecorder), which no registry serves.
// A microphone is a device: this recorder hears silence. It walks IDLE, RECORDING, PAUSE, STOP, FINISH
// and on stop writes the recorded time (pauses left out) as silent mono PCM in a WAV file.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordManager
    {
        private static final RecordManager instance = new RecordManager();
        private RecordConfig config = new RecordConfig();
        private String recordDir;
        private RecordStateListener stateListener;
        private RecordResultListener resultListener;
        private volatile RecordState state = RecordState.IDLE;
        private long recordedNanos;
        private long resumedAt;

        public static RecordManager getInstance()
            {
                return instance;
            }

        /**
         * The showLog flag is ignored here, whereas the library uses it to switch its own logging
         * on or off. Only the app's files directory is taken, and only if changeRecordDir has not
         * already set a directory.
         */
        public void init(Application application, boolean showLog)
            {
                if (recordDir == null)
                    {
                        recordDir = application.getFilesDir().getAbsolutePath();
                    }
            }

        public void changeFormat(RecordConfig.RecordFormat format)
            {
                // No encoders here: whatever the format, the recording is written as WAV.
            }

        public RecordConfig getRecordConfig()
            {
                return config;
            }

        public void changeRecordConfig(RecordConfig config)
            {
                this.config = config;
            }

        public void changeRecordDir(String recordDir)
            {
                this.recordDir = recordDir;
            }

        public void setRecordStateListener(RecordStateListener listener)
            {
                stateListener = listener;
            }

        public void setRecordResultListener(RecordResultListener listener)
            {
                resultListener = listener;
            }

        public RecordState getState()
            {
                return state;
            }

        public synchronized void start()
            {
                if (state == RecordState.RECORDING || state == RecordState.PAUSE)
                    {
                        return;
                    }
                recordedNanos = 0;
                resumedAt = System.nanoTime();
                changeState(RecordState.RECORDING);
            }

        public synchronized void pause()
            {
                if (state != RecordState.RECORDING)
                    {
                        return;
                    }
                recordedNanos += System.nanoTime() - resumedAt;
                changeState(RecordState.PAUSE);
            }

        public synchronized void resume()
            {
                if (state != RecordState.PAUSE)
                    {
                        return;
                    }
                resumedAt = System.nanoTime();
                changeState(RecordState.RECORDING);
            }

        /**
         * STOP at once; the file is written on its own thread, then the result and FINISH follow on
         * the main thread.
         */
        public synchronized void stop()
            {
                if (state != RecordState.RECORDING && state != RecordState.PAUSE)
                    {
                        return;
                    }
                if (state == RecordState.RECORDING)
                    {
                        recordedNanos += System.nanoTime() - resumedAt;
                    }
                changeState(RecordState.STOP);
                final long millis = recordedNanos / 1000000L;
                final RecordConfig settings = config;
                final File file = new File(recordDir, "record_" + System.currentTimeMillis() + ".wav");
                new Thread(() -> writeSilence(file, millis, settings)).start();
            }

        private void writeSilence(File file, long millis, RecordConfig settings)
            {
                try
                    {
                        file.getParentFile().mkdirs();
                        writeWav(file, millis, settings);
                    }
                catch (IOException e)
                    {
                        new Handler(Looper.getMainLooper()).post(() -> reportError(e.getMessage()));
                        return;
                    }
                new Handler(Looper.getMainLooper()).post(() -> finish(file));
            }

        private void finish(File file)
            {
                if (resultListener != null)
                    {
                        resultListener.onResult(file);
                    }
                changeState(RecordState.FINISH);
            }

        private void reportError(String message)
            {
                changeState(RecordState.IDLE);
                if (stateListener != null)
                    {
                        stateListener.onError(message);
                    }
            }

        private void changeState(RecordState newState)
            {
                state = newState;
                if (Looper.myLooper() == Looper.getMainLooper())
                    {
                        notifyState(newState);
                    }
                else
                    {
                        new Handler(Looper.getMainLooper()).post(() -> notifyState(newState));
                    }
            }

        private void notifyState(RecordState newState)
            {
                if (stateListener != null)
                    {
                        stateListener.onStateChange(newState);
                    }
            }

        private static void writeWav(File file, long millis, RecordConfig settings) throws IOException
            {
                int rate = settings.getSampleRate();
                int bytesPerSample = settings.getBytesPerSample();
                long samples = rate * millis / 1000;
                int dataSize = (int) (samples * bytesPerSample);
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
                    {
                        out.write(new byte[]{'R', 'I', 'F', 'F'});
                        writeInt(out, 36 + dataSize);
                        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                        writeInt(out, 16);
                        writeShort(out, 1);
                        writeShort(out, 1);
                        writeInt(out, rate);
                        writeInt(out, rate * bytesPerSample);
                        writeShort(out, bytesPerSample);
                        writeShort(out, bytesPerSample * 8);
                        out.write(new byte[]{'d', 'a', 't', 'a'});
                        writeInt(out, dataSize);
                        // Silence: 0 for signed 16-bit samples, the midpoint 128 for unsigned 8-bit ones.
                        int silence = bytesPerSample == 1 ? 128 : 0;
                        for (int i = 0; i < dataSize; i++)
                            {
                                out.write(silence);
                            }
                    }
            }

        private static void writeInt(OutputStream out, int value) throws IOException
            {
                writeShort(out, value & 0xffff);
                writeShort(out, value >>> 16);
            }

        private static void writeShort(OutputStream out, int value) throws IOException
            {
                out.write(value & 0xff);
                out.write((value >>> 8) & 0xff);
            }
    }
