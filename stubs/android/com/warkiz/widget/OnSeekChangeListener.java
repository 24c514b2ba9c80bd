// Stand-in for com.warkiz.widget.OnSeekChangeListener (warkiz IndicatorSeekBar), which no registry serves.
package com.warkiz.widget;

public interface OnSeekChangeListener
    {
        void onSeeking(SeekParams seekParams);

        void onStartTrackingTouch(IndicatorSeekBar seekBar);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
