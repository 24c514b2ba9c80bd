/*
 * ViewPager whose swipe paging can be switched off. While scrollable is false, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and they stay with the
 * children. Pages can still be changed from code, for example with setCurrentItem. Swiping is off
 * until setScrollable(true) is called.
 */
package com.elvera.dictation.activities.chinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    // true表示支持滑动，false表示不支持
    private boolean scrollable = false;

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.scrollable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollable)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    /**
     * Takes effect on the next touch event; no relayout is needed.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
