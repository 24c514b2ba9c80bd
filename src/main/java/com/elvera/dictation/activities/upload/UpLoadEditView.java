/*
 * Holds a single borderless EditText created in code, so the layout needs no XML for it. Every
 * constructor builds the field through initView. The view listens to the field's focus changes,
 * and the first change of either kind sets a flag that stays set.
 */
package com.elvera.dictation.activities.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class UpLoadEditView extends ConstraintLayout implements View.OnFocusChangeListener {

    private EditText editText;
    private ConstraintLayout.LayoutParams editLayoutParams;
    private Button actionButton;
    private ConstraintLayout.LayoutParams buttonLayoutParams;
    private boolean hasFocused = false;

    public UpLoadEditView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public UpLoadEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpLoadEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        editText = new EditText(context);
        // Removes the EditText's default background drawable.
        editText.setBackground(null);
        editLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width MATCH_PARENT together with left and right constraints to the parent makes the
        // field span the full width of this layout.
        editLayoutParams.leftToLeft = LayoutParams.PARENT_ID;
        editLayoutParams.rightToRight = LayoutParams.PARENT_ID;
        editText.setHint("fewfwef");
        addView(editText, editLayoutParams);
        editText.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The flag turns true on the first focus change, whether focus was gained or lost, and is
        // never reset.
        if (hasFocused == false) {
            hasFocused = true;
        }
    }
}
