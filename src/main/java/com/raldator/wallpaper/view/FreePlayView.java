/*
 * Text notice that shows the free-tab tip from inflation onward and changes to the VIP message
 * once setVip is called.
 */
package com.raldator.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldator.wallpaper.R;

/**
 * Free tab notice: how the free pictures are unlocked (a video per download), and for VIP users
 * that every picture is open.
 */
public class FreePlayView extends AppCompatTextView {

    public FreePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.free_play_tip);
    }

    /**
     * One-way: nothing in this class switches the text back to the tip.
     */
    public void setVip() {
        setText(R.string.free_play_vip);
    }
}
