/*
 * Lets the user choose how many times each dictation item is played, using three buttons that act
 * as a single-choice group. Each button carries a fixed index from 0 to 2 through
 * RepeatClickListener. A click marks only that button selected, updates the tip text with the play
 * count and reports the index to the listener. The popup has a transparent background and slides
 * in from the bottom.
 */
package com.elvera.dictation.activities.dictation.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.elvera.dictation.R;

import app.dictation.core.common.popup.listener.SelectionListener;

import java.util.Locale;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

import razerdp.basepopup.BasePopupWindow;

/**
 * 听写重复次数弹窗
 */
public class PopupRepeatView extends BasePopupWindow {

    private Button button1;
    private Button button2;
    private Button button3;
    private TextView tipsText;

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public PopupRepeatView(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setBackgroundColor(Color.TRANSPARENT);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_repeat_times);
        view.findViewById(R.id.popup_repeat_close).setOnClickListener((v) -> onCloseClick(v));
        button1 = view.findViewById(R.id.popup_repeat_1);
        // The first button starts selected, matching one play, but the tip text is not set here,
        // so it keeps whatever the layout defines until a button is clicked.
        button1.setSelected(true);
        button2 = view.findViewById(R.id.popup_repeat_2);
        button3 = view.findViewById(R.id.popup_repeat_3);
        tipsText = view.findViewById(R.id.popup_repeat_tips);
        // Indices must follow the button order, since onClick uses them both for the selection
        // state and for the count.
        button1.setOnClickListener(new RepeatClickListener(0));
        button2.setOnClickListener(new RepeatClickListener(1));
        button3.setOnClickListener(new RepeatClickListener(2));
        return view;
    }

    @Override
    public Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().from(Direction.BOTTOM).duration(150)).toShow();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Inner, non-static class so it can reach the buttons, tip text and listener of the enclosing
     * popup.
     */
    public class RepeatClickListener implements View.OnClickListener {
        public int index;

        public RepeatClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            // Setting all three on every click leaves exactly one button selected and clears the
            // earlier choice.
            button1.setSelected(index == 0);
            button2.setSelected(index == 1);
            button3.setSelected(index == 2);
            // The play count is index + 1, so the third button (index 2) shows 3 plays;
            // Locale.CHINA fixes the digit formatting.
            tipsText.setText(String.format(Locale.CHINA, "当前单个内容播放%d次", 1 + index));
            // Reports the zero-based index, not the count; a caller that wants the count adds one.
            if (listener != null) listener.onSelected(index);
        }
    }
}
