/*
 * Runs the startup screen, then opens MainActivity. Two asynchronous setup callbacks must both
 * arrive before loading starts. On the first run of an app version a notice dialog asks for
 * consent, and a permission request may follow. The screen then waits for app initialisation and
 * shows a splash ad or a short pause. The shared flags initParams and initTenseCity let the later
 * callback start loadSplash, and isStartLoad and intoMain keep loading and the jump to
 * MainActivity to one run each. Two CountDownTimers poll every 500 ms, one for app init and one
 * for the ad SDK, and onDestroy stops both along with the delayed post.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.AdConfig;
import com.raldator.wallpaper.util.AdUtil;
import com.raldator.wallpaper.util.CommonUtil;
import com.raldator.wallpaper.util.NoticeUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.BFYMethodListener;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.bfy.adlibrary.BFYAdMethod;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    ViewGroup container;

    private boolean intoMain; //防止多次跳转
    private boolean isStartLoad; //防止多次请求
    private CountDownTimer countDownTimerAd; //广告倒计时
    private CountDownTimer countDownTimer;  //用于等待初始化完成后再显示闪屏
    private final Handler handler = new Handler();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Swipe-back is turned off so the screen cannot be dismissed by gesture, in the same way
        // that back presses are ignored.
        getSwipeBackLayout().setEnableGesture(false);
        // 初始化大航海参数
        CommonUtil.initDaHangHaiParams(new CommonUtil.IDaHangHaiParamsCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // Whichever callback finishes second starts loading. loadSplash is posted to the
                // UI thread because it shows a dialog and uses views.
                initParams = true;
                if (initTenseCity) {
                    runOnUiThread(() -> loadSplash());
                }
            }
        });
        // 初始化伪装城市
        BFYMethod.getTenseCity("YOUR_PIT_ID", "YOUR_TENSE_CITY_KEY", "yingyongbao", new BFYMethodListener.ITenseCityCallback() {
            @Override
            public void onShowResult(boolean isShow, boolean isLimit, String title, String url) {
                // If the params have already arrived, this callback is the second one and loads
                // directly. Otherwise it sets a flag for the params callback to act on.
                if (initParams) {
                    runOnUiThread(() -> loadSplash());
                } else {
                    initTenseCity = true;
                }
            }
        });
    }

    private boolean initParams, initTenseCity;

    private void loadSplash() {
        // A null container means the views are not bound, so loading is skipped.
        if (container != null) {
            if (isStartLoad) {
                return;
            }
            isStartLoad = true;
            // The flag is true only when the remote value is exactly "true". A missing key yields
            // "" and therefore false.
            app.getInstance().isApplyInitPermission = BFYConfig.getOtherParamsForKey("isApplyInitPermission", "").equals("true");
            String appVersion = PreferenceUtil.getString("app_version", "");
            // The notice is skipped when the stored version equals the running one, for example
            // stored 1.2 and running 1.2. An empty store or a changed version shows the dialog
            // again.
            if (!TextUtils.isEmpty(appVersion) && appVersion.equals(AppUtils.getAppVersionName())) {
                app.getInstance().initAllSdk();
                startInitData();
            } else {
                NoticeUtil.showNoticeDialog(SplashActivity.this, new OnClickCallBack() {
                    @Override
                    public void OnConfirm() {
                        app.getInstance().initAllSdk();
                        // The version is stored only after consent, so a rejection shows the
                        // dialog again on the next launch.
                        PreferenceUtil.put("app_version", AppUtils.getAppVersionName());
                        if (!app.getInstance().isApplyInitPermission) {
                            // Without the permission step, PhoneState is recorded as false.
                            PreferenceUtil.put("PhoneState", false);
                            startInitData();
                        } else {
                            requestPermission();
                        }
                    }

                    @Override
                    public void OnRejection() {
                        // Rejection closes the screen without opening MainActivity.
                        SplashActivity.this.finish();
                    }
                });
            }
        }
    }

    // 初始化配置数据
    private void startInitData() {
        if (app.getInstance().isInit) startSplash();
        else {
            // Checks isInit every 500 ms for up to 8 s. The first tick that sees it set runs
            // startSplash and stops the timer, and nulling the field keeps any further tick from
            // running it again.
            countDownTimer = new CountDownTimer(8000L, 500L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (app.getInstance().isInit) {
                        if (countDownTimer != null) {
                            startSplash();
                            countDownTimer.cancel();
                        }
                        countDownTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    // On timeout, oaid_ is stored as "error" and isInit is forced to true, so
                    // startup continues without initialisation having finished.
                    SPStaticUtils.put("oaid_", "error");
                    app.getInstance().isInit = true;
                    startSplash();
                }
            };
            countDownTimer.start();
        }
    }

    private void startSplash() {
        // PhoneState stays false unless the permission step recorded true.
        BFYMethod.setPhoneState(PreferenceUtil.getBoolean("PhoneState", false));

        // 极简统计初始化
        BFYMethod.report(this, "");
        //初始化广告SDK
        BFYAdMethod.initAd(SplashActivity.this, getResources().getString(R.string.app_name) + "_android", false, BFYConfig.getOtherParamsForKey("adJson", ""), false);
        // With ads enabled, this polls every 500 ms for up to 10 s until the ad SDK reports ready,
        // then shows the ad once. If the SDK never becomes ready, onFinish opens MainActivity.
        // Without ads, MainActivity opens after 1 s.
        if (CommonUtil.isShowAd()) {
            countDownTimerAd = new CountDownTimer(10000L, 500L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (BFYAdMethod.isNotInitAd() || !BFYAdMethod.isTTInit()) {
                        return;
                    }
                    if (countDownTimerAd != null) {
                        // isVip is true if the user is a VIP or BFYConfig.getTenseCity() returns
                        // true.
                        boolean isVip = app.getVip() || BFYConfig.getTenseCity();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdUtil.showSplashAd(SplashActivity.this, container, isVip, new AdConfig.SplashCallBack() {
                                    @Override
                                    public void skipNextPager() {
                                        startToMain();
                                    }
                                });
                            }
                        });
                        // Cancelling here means onFinish never fires, so only the ad callback
                        // leads to MainActivity.
                        countDownTimerAd.cancel();
                    }
                    countDownTimerAd = null;
                }

                @Override
                public void onFinish() {
                    startToMain();
                }
            };
            countDownTimerAd.start();
        } else {
            handler.postDelayed(SplashActivity.this::startToMain, 1000);
        }
    }

    private final String[] generalPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private void requestPermission() {
        if (!NoticeUtil.checkPermission(SplashActivity.this, generalPermission)) {
            // Request code 1315 is matched again in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, generalPermission, 1315);
        } else {
            PreferenceUtil.put("PhoneState", true);
            startInitData();
        }
    }

    //申请权限后回调的方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (container == null) return;
        // Loading continues even when permissions are denied, and only READ_PHONE_STATE decides
        // PhoneState. An empty permissions array, as returned for an interrupted request, stops
        // the flow here.
        if (permissions.length != 0 && requestCode == 1315) {
            //判断是否读取手机状态权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                PreferenceUtil.put("PhoneState", true);
            }
            startInitData();
        }
    }

    /**
     * 跳转到主页
     */
    private void startToMain() {
        // The ad callback, the ad timer and the delayed post can each reach this method, and the
        // flag lets only the first one start MainActivity.
        if (intoMain) return;
        intoMain = true;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        //防止误点屏蔽back按键
    }

    @Override
    protected void onDestroy() {
        // Stops the timers and the delayed post so none starts an ad or a screen from here later.
        if (countDownTimer != null) countDownTimer.cancel();
        if (countDownTimerAd != null) countDownTimerAd.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }
}
