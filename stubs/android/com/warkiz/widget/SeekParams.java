// Stand-in for com.warkiz.widget.SeekParams (warkiz IndicatorSeekBar), which no registry serves:
// what a seeking report carries.
package com.warkiz.widget;

public class SeekParams
    {
        public IndicatorSeekBar seekBar;
        public int progress;
        public boolean fromUser;

        SeekParams(IndicatorSeekBar seekBar)
            {
                this.seekBar = seekBar;
            }
    }
