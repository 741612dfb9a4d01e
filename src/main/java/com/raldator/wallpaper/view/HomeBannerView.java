/*
 * Text view set up from two layout attributes; it shows one and, on tap, starts ImageListActivity
 * with both as extras.
 */
package com.raldator.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldator.wallpaper.ImageListActivity;
import com.raldator.wallpaper.R;

/**
 * A VIP banner of the home tab: shows its title and opens ImageListActivity with the extras
 * "title" and "addr" given in the layout (bannerTitle, bannerAddr).
 */
public class HomeBannerView extends AppCompatTextView {

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeBannerView);
        String title = a.getString(R.styleable.HomeBannerView_bannerTitle);
        String addr = a.getString(R.styleable.HomeBannerView_bannerAddr);
        // Both values are copied into locals before recycle, because the TypedArray must not be
        // read after it is recycled.
        a.recycle();
        setText(title);
        // The lambda captures the values read here, so a later setText does not change the extras
        // sent.
        setOnClickListener(v -> context.startActivity(new Intent(context, ImageListActivity.class)
                .putExtra("title", title).putExtra("addr", addr)));
    }
}
