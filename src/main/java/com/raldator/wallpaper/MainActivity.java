/*
 * Hosts the four bottom-tab screens and shows one at a time by swapping fragments in a single
 * container. initView sets up crash reporting, the fragments and the tab bar, and plays a
 * full-screen video ad for non-VIP users. It also compares config values to decide between the
 * new-version dot and the privacy-policy dot. Tab selections go to toggleFragment, which tracks
 * the visible tab in lastSelectedPosition. Storage-permission results for requests 99 and 98 open
 * the image picker, and onActivityResult passes the picker's result on to line splicing.
 */
package com.raldator.wallpaper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.fragment.FreeFragment;
import com.raldator.wallpaper.fragment.HomeFragment;
import com.raldator.wallpaper.fragment.SettingFragment;
import com.raldator.wallpaper.fragment.ShotFragment;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.FullScreenVideoAdCallback;
import com.blankj.utilcode.util.ToastUtils;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    @BindView(R.id.tabbar)
    JPTabBar tabBar;
    @BindView(R.id.iv_point)
    ImageView iv_point;
    @BindView(R.id.iv_new_update)
    ImageView iv_new_update;

    private FragmentManager fm;
    private HomeFragment homeFragment;
    private FreeFragment freeFragment;
    private ShotFragment shotFragment;
    private SettingFragment settingFragment;
    private ArrayList<Fragment> fragments;
    /**
     * Time in ms of the last back press that only showed the exit toast; 0 until the first press.
     */
    private long backPressedlastTime;
    /**
     * Index into fragments of the visible tab. It starts at 0 so the fragment placed by
     * initFragment matches tab 0, which createTabbar selects.
     */
    int lastSelectedPosition = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        setSwipeBackEnable(false);
        setBarForBlack();
        // initFragment must run before createTabbar, because a tab selection calls toggleFragment,
        // which needs fm and fragments to be set.
        initFragment();
        createTabbar();
        createEventBus(new OnEventBusListener() {
            @Override
            public void onMessageEvent(MessageEvent event) {
                if (event.getMessage() == MessageEvent.point) {//隐私协议政策同意
                    iv_point.setVisibility(View.GONE);
                }
            }
        });
        BFYAdMethod.MainShowEyeData(this);
        //检测最新版本
        if (Integer.parseInt(BFYConfig.getUpdateVersion()) > Integer.parseInt(BFYConfig.getAppVersionCode())) {
            //去更新
            showUpdateTips();
        } else {
            //不更新
            app.isOldUpdate = false;
        }
        showNewInsertAd();
        // The privacy dot shows only when the locally stored PrivacyPolicy value differs from the
        // config value (both default "0"; stored "0" against config "1" shows it) and no update is
        // pending. showUpdateTips has already set app.isOldUpdate when an update exists, so a
        // pending update keeps this dot hidden.
        if (!PreferenceUtil.getString("PrivacyPolicy", "0").equals(BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0")) && !app.isOldUpdate) {
            iv_point.setVisibility(View.VISIBLE);
        }

    }

    private void showUpdateTips() {
        // Marks an update as pending, which the privacy-dot check in initView reads. It then swaps
        // the privacy dot for the update dot.
        app.isOldUpdate = true;
        iv_point.setVisibility(View.INVISIBLE);//隐藏新版本隐私协议政策红点
        iv_new_update.setVisibility(View.VISIBLE);
    }

    private void showNewInsertAd() {
        // The ad plays only for non-VIP users; its error, close and reward callbacks do nothing.
        if (!app.getVip()) {
            BFYAdMethod.showFullScreenVideoAd(this, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), new FullScreenVideoAdCallback() {
                @Override
                public void error(boolean isError, String error, int code) {

                }

                @Override
                public void OnClose() {
                }

                @Override
                public void onRewardSuccessShow() {
                }
            });
        }

    }

    /**
     * 初始化碎片管理
     */
    private void initFragment() {
        fragments = getFragments();
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace puts only the fragment at position 0 into the container now; the other fragments
        // are added by toggleFragment the first time their tab is chosen.
        transaction.replace(R.id.main_content_view, fragments.get(lastSelectedPosition));
        transaction.commit();
    }

    /**
     * 添加或显示碎片
     */
    private void toggleFragment(int position) {
        if (position == 0) {
            tecentAnalyze("027_.2.0.0_function1");
        }
        if (position == 2) {
            tecentAnalyze("029_.2.0.0_function3");
        }
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fragments.get(position);
        // A fragment already added is shown again rather than re-added, so it keeps its views and
        // state. Both branches first hide the previous tab's fragment, so only one is visible.
        if (fragment.isAdded()) {
            transaction.hide(fragments.get(lastSelectedPosition));
            transaction.show(fragment);
        } else {
            transaction.hide(fragments.get(lastSelectedPosition));
            transaction.add(R.id.main_content_view, fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the risk that this change is lost on restore.
        transaction.commitAllowingStateLoss();
        // This must be updated after the hide so that the next switch hides this fragment; the
        // same index is also stored under "main_position".
        lastSelectedPosition = position;
        //保存我们tab 的position记录
        PreferenceUtil.put("main_position", position);
    }

    /**
     * 获取碎片对象集合
     */
    public ArrayList<Fragment> getFragments() {
        // Builds a new list on each call but creates each fragment only once. The order home,
        // shot, free, setting is the tab index order and matches the icons and titles in
        // createTabbar.
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (shotFragment == null) {
            shotFragment = new ShotFragment();
        }
        if (freeFragment == null) {
            freeFragment = new FreeFragment();
        }
        if (settingFragment == null) {
            settingFragment =new SettingFragment();
        }
        fragments.add(homeFragment);
        fragments.add(shotFragment);
        fragments.add(freeFragment);
        fragments.add(settingFragment);
        return fragments;
    }

    /**
     * 创建底部tabbar
     */
    private void createTabbar() {
        tabBar.setNormalIcons(R.mipmap.tabbar_first_normal, R.mipmap.tabbar_second_normal,  R.mipmap.tabbar_third_normal, R.mipmap.tabbar_four_normal)
                .setSelectedIcons(R.mipmap.tabbar_first_selected, R.mipmap.tabbar_second_selected,  R.mipmap.tabbar_third_selected, R.mipmap.tabbar_four_selected)
                .setTitles(new int[]{R.string.tabbar_first,R.string.shot, R.string.tabbar_third, R.string.tabbar_four})
                .generate();
        tabBar.setSelectTab(0);
        tabBar.setTabListener(new OnTabSelectListener() {
            @Override
            public boolean onInterruptSelect(int index) {
                // Returning false lets every tab selection through to onTabSelect.
                return false;
            }

            @Override
            public void onTabSelect(int index) {
                toggleFragment(index);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The app exits only when a second press comes within 1000 ms of the first. Presses at 0
        // and 600 ms exit, while a second press at 1500 ms restarts the window and shows the toast
        // again.
        if (System.currentTimeMillis() - backPressedlastTime < 1000) {
            super.onBackPressed();
        } else {
            backPressedlastTime = System.currentTimeMillis();
            ToastUtils.showLong(R.string.toast_exist_app);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker (forResult(0)) hands back the selection confirmed in its preview: splice it.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent(this, LineSplicingActivity.class).putExtras(data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 99 picks exactly one image (min and max both 1) with pickMode(2) and
        // scaleType(0). Request 98 picks two to nine images with pickMode(1). Both use request
        // code 0, which onActivityResult turns into a LineSplicingActivity launch.
        if (requestCode == 99) {
            // An empty array, as after a cancelled request, is treated as denied.
            if (grantResults.length == 0 || grantResults == null || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("宫格切图需要存储权限！");
            } else {
                tecentAnalyze("301");
                SImagePicker.from(this)
                        .pickMode(2)
                        .scaleType(0)
                        .maxCount(1)
                        .minCount(1)
                        .forResult(0);
            }
        } else if (requestCode == 98) {
            // A denial toasts that line splicing needs storage permission; the branch above toasts
            // the same for grid image cutting.
            if (grantResults.length == 0 || grantResults == null || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("台词拼接需要存储权限！");
            } else {
                tecentAnalyze("201");
                SImagePicker.from(this)
                        .pickMode(1)
                        .maxCount(9)
                        .minCount(2)
                        .forResult(0);
            }
        }
    }
}
