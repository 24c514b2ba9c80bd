/*
 * Lets the user pick a playback speed with a seek bar and reports the choice to a listener. The
 * constructor inflates the layout, and the close button only dismisses. Progress maps to a speed
 * multiplier of 0.25 × progress + 0.5. The multiplier is shown in the text when the thumb is
 * released, and live while dragging on API 25 or lower.
 */
package com.elvera.dictation.activities.dictation.popup;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvera.dictation.R;
import com.warkiz.widget.IndicatorSeekBar;

import app.dictation.core.common.popup.listener.SelectionListener;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import razerdp.basepopup.BasePopupWindow;

/**
 * 听写语速弹窗
 */
public class PopupRateView extends BasePopupWindow {

    private Button closeButton;
    private TextView timeText;
    private IndicatorSeekBar seekBar;

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public PopupRateView(Context context) {
        super(context);
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_rate_view);
        closeButton = view.findViewById(R.id.popup_rate_close_button);

        closeButton.setOnClickListener((v) -> onCloseClick(v));
        timeText = view.findViewById(R.id.popup_rate_time_text);
        seekBar = view.findViewById(R.id.popup_rate_seek_bar);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Worked example: progress 2 gives 0.25 × 2 + 0.5 = 1.0, so the text shows 1.0,
                // and progress 0 gives 0.5; %s prints the double in its default string form.
                timeText.setText(String.format("当前使用倍速为%s倍", 0.25 * seekBar.getProgress() + 0.5));
                // The listener receives the raw progress, not the multiplier, so the caller must
                // apply the same 0.25 step and 0.5 offset to get the speed.
                if (listener != null) listener.onSelected(seekBar.getProgress());
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // Same formula as on release, but only on API 25 or lower; on newer versions
                    // the text changes only after the thumb is released.
                    timeText.setText(String.format("当前使用倍速为%s倍", 0.25 * seekParams.progress + 0.5));
                }
            }
        });
        return view;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

}
