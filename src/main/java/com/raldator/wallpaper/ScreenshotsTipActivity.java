/*
 * Shows a screenshot tip screen whose only action is the back icon, which closes it; a click that
 * comes too soon after the previous one is ignored through isFastClick.
 */
package com.raldator.wallpaper;

import android.os.Bundle;

import com.raldator.wallpaper.base.BaseActivity;

public class ScreenshotsTipActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_screenshots_tip;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        onClick();
    }

    public void onClick() {
        addClick(new int[]{R.id.back_icon}, v -> {
            if (isFastClick()) return;
            switch (v.getId()) {
                case R.id.back_icon:
                    this.finish();
                    break;
            }
        });
    }
}
