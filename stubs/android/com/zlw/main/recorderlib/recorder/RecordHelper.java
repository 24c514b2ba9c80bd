// Stand-in for com.zlw.main.recorderlib (ZlwAudioRecorder), which no registry serves: the recorder states.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper
    {
        public enum RecordState
            {
                IDLE, RECORDING, PAUSE, STOP, FINISH
            }
    }
