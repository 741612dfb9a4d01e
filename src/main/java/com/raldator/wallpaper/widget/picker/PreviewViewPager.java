/*
 * ViewPager gated by one flag. While the flag is off, the pager neither intercepts nor handles
 * touches, so each page gets every gesture; once it is on, normal paging resumes.
 */
package com.raldator.wallpaper.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the picture viewers: swiping stays off until setScrollEnabled(true), which the
 * screens call once the first page's picture has loaded.
 */
public class PreviewViewPager extends ViewPager {
    /**
     * False by default, so a new pager cannot be swiped until setScrollEnabled(true).
     */
    private boolean scrollEnabled;

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a pinch in a page can leave ViewPager with a pointer index it no longer has
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false while disabled, so the touch goes back up the hierarchy and no page moves.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
