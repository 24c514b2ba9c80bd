// Stand-in for com.zlw.main.recorderlib (ZlwAudioRecorder), which no registry serves: the result listener.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener
    {
        void onResult(File result);
    }
