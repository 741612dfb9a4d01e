/*
 * Selection mark whose checked state comes from its text. A caller sets the number, or empty text,
 * then calls refresh to update the selected state and, if asked, animate.
 */
package com.raldator.wallpaper.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The picker's check mark: it shows the picture's selection number, and is checked while it has
 * one.
 */
public class NumberCheckBox extends AppCompatTextView {

    public NumberCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the current text as checked or not; animate pops the mark. */
    public void refresh(boolean animate) {
        boolean checked = !TextUtils.isEmpty(getText());
        setSelected(checked);
        // Only a mark that is checked animates: it shrinks to 0.6 and grows back to full size over
        // 150 ms. Unchecking changes state without animation.
        if (animate && checked) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }
}
