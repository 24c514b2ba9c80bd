// Stand-in for com.zlw.main.recorderlib (ZlwAudioRecorder), which no registry serves: the recording settings.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

public class RecordConfig
    {
        /**
         * The stand-in has no encoder: every format is written as PCM in a WAV file.
         */
        public enum RecordFormat
            {
                MP3
            }

        private int sampleRate = 16000;
        private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;

        public RecordConfig setSampleRate(int sampleRate)
            {
                this.sampleRate = sampleRate;
                return this;
            }

        public RecordConfig setEncodingConfig(int encodingConfig)
            {
                this.encodingConfig = encodingConfig;
                return this;
            }

        public int getSampleRate()
            {
                return sampleRate;
            }

        /**
         * AudioFormat.ENCODING_PCM_8BIT gives one byte a sample, anything else two.
         */
        public int getBytesPerSample()
            {
                return encodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
            }
    }
