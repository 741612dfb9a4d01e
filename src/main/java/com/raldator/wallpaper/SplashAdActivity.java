/*
 * Shows a splash ad on the shared splash layout and closes itself when the ad flow moves on to the
 * next page. If the app is not yet initialised, it finishes at once without an ad. Back presses
 * are ignored.
 */
package com.raldator.wallpaper;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.AdConfig;
import com.raldator.wallpaper.util.AdUtil;

public class SplashAdActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    FrameLayout container;

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (!app.getInstance().isInit) {
            finish();
            return;
        }
        loadSplashAd();
    }

    private void loadSplashAd() {
        // Passes true as the isVip argument, while SplashActivity computes that value from VIP
        // state and tense city.
        AdUtil.showSplashAd(this, container, true, new AdConfig.SplashCallBack() {
            @Override
            public void skipNextPager() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //防止误点屏蔽back按键
    }

}
