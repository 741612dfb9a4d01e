/*
 * Shows the follow screen's fixed layout, which BaseActivity inflates from getLayout; the only
 * behaviour is the back icon closing the screen.
 */
package com.raldator.wallpaper;

import android.os.Bundle;

import com.raldator.wallpaper.base.BaseActivity;

/**
 * Follow screen opened from settings: its text and a back button.
 */
public class AttentionActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_attention;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addClick(new int[]{R.id.back_icon}, v -> finish());
    }
}
