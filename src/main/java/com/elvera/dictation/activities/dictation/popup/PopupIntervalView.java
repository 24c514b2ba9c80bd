/*
 * Lets the user pick the dictation interval in seconds with a seek bar. The constructor inflates
 * one of two layouts depending on the Android version, wires the close button and seek bar, and
 * clears the popup background. Each show re-enables the seek bar and slides the popup in from the
 * bottom. Releasing the thumb writes the chosen value into the text and reports the raw progress
 * to the listener, while dragging updates the text live only on API 25 or lower.
 */
package com.elvera.dictation.activities.dictation.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.elvera.dictation.R;
import com.warkiz.widget.IndicatorSeekBar;

import app.dictation.core.common.popup.listener.SelectionListener;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

import razerdp.basepopup.BasePopupWindow;

/**
 * 听写间隔时间弹窗
 */
public class PopupIntervalView extends BasePopupWindow {

    private TextView timeText;
    private IndicatorSeekBar seekBar;

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private static final String TAG = PopupIntervalView.class.getSimpleName();

    public PopupIntervalView(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void showPopupWindow() {
        // Re-enabled on every show, so a seek bar disabled elsewhere is usable again each time the
        // popup opens.
        seekBar.setEnabled(true);
        super.showPopupWindow();
    }

    public View onCreateContentView() {

        View view = null;
        // API 25 (N_MR1) and below get a separate layout; the same version check gates the live
        // text in onSeeking, so the two checks go together.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            view = createPopupById(R.layout.popup_interval_time_low);
        } else {
            view = createPopupById(R.layout.popup_interval_time);
        }
        Button button = view.findViewById(R.id.popup_interval_close_button);
        button.setOnClickListener((v) -> onCloseClick(v));
        seekBar = view.findViewById(R.id.popup_interval_seek_bar);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                timeText.setText("当前使用的间隔长度为" + seekBar.getProgress() + "秒");
                // The listener gets the progress directly as the number of seconds, the same value
                // shown in the text; for example, progress 5 shows 5 seconds and reports 5.
                if (listener != null) listener.onSelected(seekBar.getProgress());
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // Live update while dragging, with the number wrapped in a red font tag that
                    // Html.fromHtml renders as coloured text.
                    timeText.setText(Html.fromHtml("当前使用的间隔长度为<font color=\"#FF0000\">" + seekParams.progress + "</font>秒"));
                }
            }
        });
        // Looked up after the seek listener is attached, which works because the callbacks only
        // fire on later user input, after construction ends.
        timeText = view.findViewById(R.id.popup_interval_time_text);
        return view;
    }

    @Override
    public Animation onCreateShowAnimation() {
        // Slides the popup up from the bottom edge over 150 ms.
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().from(Direction.BOTTOM).duration(150)).toShow();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
