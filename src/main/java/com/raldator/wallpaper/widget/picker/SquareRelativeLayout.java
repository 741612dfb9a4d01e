/*
 * Cell layout whose height always equals its width. onFinishInflate caches the picture and check
 * box children, so adapters can reach them without lookups.
 */
package com.raldator.wallpaper.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldator.wallpaper.R;

/**
 * A picker cell as tall as it is wide; its tag is the picture's path.
 */
public class SquareRelativeLayout extends RelativeLayout {
    public ImageView imageView;
    public NumberCheckBox checkBox;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.iv_photo);
        checkBox = findViewById(R.id.checkBox);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the width spec for both axes makes the cell square whatever height the
        // grid offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
