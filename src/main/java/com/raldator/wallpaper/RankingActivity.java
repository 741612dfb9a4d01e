/*
 * Shows a horizontal, curved gallery of ranked wallpapers for the category named by the "title"
 * extra. It tracks the selected item, shows either its 1-based position or, for non-VIP users past
 * the fourth item, an upgrade prompt. Downloads need write permission. Non-VIP users must also
 * watch a rewarded video, unless the image URL is already recorded in the "AD_image" preference.
 * Each image URL is built as server + addr + title + "/" + (position + 1) + ".jpg". An UpdatePro
 * event clears the ad marker and refreshes the list.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.adapter.RankingAdapter;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.CurveTransformer;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RewardCallBack;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.ToastUtils;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class RankingActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_position)
    TextView tv_position;
    @BindView(R.id.tv_download)
    TextView tv_download;
    @BindView(R.id.iv_image)
    ImageView iv_image;
    @BindView(R.id.rv_img)
    RecyclerView rv_img;
    @BindView(R.id.tv_up_vip)
    TextView tv_up_vip;


    /**
     * Zero-based index of the selected gallery item. Labels and URLs use position + 1, so position
     * 2 maps to the label 3 and the file 3.jpg.
     */
    private int position = 0;
    private RankingAdapter rankingAdapter;
    /**
     * Prefix shared by every image URL; addr and title follow it.
     */
    public static final String server = "https://wallpaper-assets.example/新壁纸大全精选/";
    private static String addr = "分类/";
    private String title;//标题

    @Override
    protected int getLayout() {
        return R.layout.activity_ranking;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The title feeds the header, the adapter, every image URL and the task code chosen in the
        // tv_up_vip handler.
        title = getIntent().getStringExtra("title");//获取点击传过来的标题
        tv_title.setText(title);
        // The label starts at 1 to match the initial position 0.
        tv_position.setText(getResources().getString(R.string.ranking_position, 1));
        createRecycleView();
        createClick();


        // VIP users never see the ad icon. Other users see it only while the current image's URL
        // is absent from AD_image.
        if (app.getVip()) {
            tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            // AD_image is one string of URLs joined with no separator, so membership is a
            // substring test.
            if (!PreferenceUtil.getString("AD_image", "").contains(server + addr + title + "/" + (position + 1) + ".jpg")) {
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_ad_black), null, null, null);
            } else {
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }

        // On UpdatePro, the ad icon is cleared, the adapter rebinds, and the position label
        // replaces the upgrade prompt.
        createEventBus(event -> {
            if (event.getMessage() == MessageEvent.UpdatePro) {//调用成功
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                rankingAdapter.notifyDataSetChanged();
                tv_position.setVisibility(View.VISIBLE);
                tv_up_vip.setVisibility(View.GONE);
            }
        });

    }

    private void createClick() {
        addClick(new int[]{R.id.iv_back, R.id.rtl_download, R.id.tv_up_vip}, v -> {
            if (isFastClick())
                return;
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.rtl_download:

                    // With permission, showAD runs first, and the download happens only inside its
                    // callback, once access has been granted or the reward earned.
                    if (checkPermission()) {
                        showAD(() -> {
                            //记录已看过排行榜的广告
                            if (!PreferenceUtil.getString("AD_image", "").contains(server + addr + title + "/" + (position + 1) + ".jpg")) {
                                PreferenceUtil.put("AD_image", PreferenceUtil.getString("AD_image", "") + server + addr + title + "/" + (position + 1) + ".jpg");
                            }
                            tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

                            // The URL is rebuilt from the current position at callback time, which
                            // may come after a delay.
                            save_img(this, server + addr + title + "/" + (position + 1) + ".jpg");
                        });

                    } else {
                        DialogUtil.setPermission(RankingActivity.this, 7, new OnClickCallBack() {
                            @Override
                            public void OnConfirm() {

                                ActivityCompat.requestPermissions(RankingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 196);//196为请求码
                            }

                            @Override
                            public void OnRejection() {
                            }
                        });
                    }

                    break;
                case R.id.tv_up_vip:
                    // Defaults to "001". Only four titles map to other codes, and any other title
                    // keeps the default.
                    String no = "001";
                    switch (title) {
                        case "清纯美女":
                            no = "001";
                            break;
                        case "杂志馆":
                            no = "002";
                            break;
                        case "D音爆款":
                            no = "003";
                            break;
                        case "心情壁纸":
                            no = "004";
                            break;
                    }
                    DialogUtil.showStartTaskFirst(this, no);
                    break;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on code 196 with non-empty results. It re-checks the permission instead of
        // reading grantResults, then runs the same ad-and-save flow as the click.
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == 196) {
                if (checkPermission()) {
                    showAD(() -> {
                        //记录已看过排行榜的广告
                        if (!PreferenceUtil.getString("AD_image", "").contains(server + addr + title + "/" + (position + 1) + ".jpg")) {
                            PreferenceUtil.put("AD_image", PreferenceUtil.getString("AD_image", "") + server + addr + title + "/" + (position + 1) + ".jpg");
                        }
                        tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        save_img(this, server + addr + title + "/" + (position + 1) + ".jpg");
                    });
                } else {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                }
            }
        }
    }

    private void createRecycleView() {

        // The gallery is attached to rv_img starting at item 0, and CurveTransformer shapes each
        // item while scrolling.
        GalleryLayoutManager mLayoutManager = new GalleryLayoutManager(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setItemTransformer(new CurveTransformer());
        mLayoutManager.attach(rv_img, 0);
        rv_img.setLayoutManager(mLayoutManager);
        rankingAdapter = new RankingAdapter(this, title);
        rv_img.setAdapter(rankingAdapter);
        //计算item的滑动，刷新page位置
        mLayoutManager.setOnItemSelectedListener((recyclerView, item, pos) -> {
            // Every selection updates position, so the ad check, save and record always use the
            // newly selected item.
            position = pos;
            tv_position.setText(getResources().getString(R.string.ranking_position, (pos + 1)));

            //当选中位置>=4时，展示升级vip
            if (!app.getVip() && pos >= 4) {
                tv_position.setVisibility(View.GONE);
                tv_up_vip.setVisibility(View.VISIBLE);
            } else {
                if (!app.getVip()) {
                    //判断是否有广告图
                    if (!PreferenceUtil.getString("AD_image", "").contains(server + addr + title + "/" + (position + 1) + ".jpg")) {
                        tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_ad_black), null, null, null);
                    } else {
                        tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }
                }


                tv_position.setVisibility(View.VISIBLE);
                tv_up_vip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The result depends on WRITE_EXTERNAL_STORAGE alone.
     */
    private boolean checkPermission() {
        int writePermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * True between onResume and onPause. The delayed ad runnable reads it and skips the video if
     * the user has left the screen.
     */
    private boolean isIn = true;

    @Override
    protected void onResume() {
        super.onResume();
        isIn = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isIn = false;
    }

    /**
     * Calls back at once for VIP users or an already-recorded URL. Otherwise, it logs an event,
     * shows a spinner dialog, and 1500 ms later closes the dialog and, if still in the foreground,
     * starts a rewarded video whose completion fires the callback.
     */
    private void showAD(RewardCallBack rewardCallBack) {
        if (app.getVip()) {
            rewardCallBack.onRewardSuccessShow();
        } else {

            if (PreferenceUtil.getString("AD_image", "").contains(server + addr + title + "/" + (position + 1) + ".jpg")) {

                rewardCallBack.onRewardSuccessShow();
            } else {
                tecentAnalyze("020_.2.0.0_ad20");
                showAdTipsDialog("15~30s的视频结束后立马应用该来电秀");
                // A Handler built here on the main thread runs the delayed step on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adTipsAnyLayer != null && adTipsAnyLayer.isShow()) {
                            adTipsAnyLayer.dismiss();
                        }

                        if (!isIn) {
                            return;
                        }

                        DialogUtil.showRewardVideoAd(RankingActivity.this, 7, () -> {
                            tecentAnalyze("022_.2.0.0_ad22");
                            rewardCallBack.onRewardSuccessShow();
                        });
                    }
                }, 1500);
            }
        }
    }

    /**
     * Both are set when the tips dialog binds. The delayed runnable dismisses adTipsAnyLayer, and
     * iv_rote's animation is cleared on dismissal.
     */
    private AnyLayer adTipsAnyLayer;
    private ImageView iv_rote;


    /**
     * Neither an outside touch nor the back key can close this dialog, so it stays up until the
     * delayed runnable in showAD dismisses it.
     */
    private void showAdTipsDialog(String text) {
        AnyLayer.with(this)
            .contentView(R.layout.dialog_ad_tips)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
                @Override
                public void onDismissing(@NonNull AnyLayer anyLayer) {

                }

                @Override
                public void onDismissed(@NonNull AnyLayer anyLayer) {
                    if (iv_rote != null) {
                        iv_rote.clearAnimation();
                    }
                }
            })
            .bindData(new LayerManager.IDataBinder() {
                @Override
                public void bind(@NonNull AnyLayer anyLayer) {
                    adTipsAnyLayer = anyLayer;
                    iv_rote = anyLayer.getView(R.id.iv_rote);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(RankingActivity.this, R.anim.anim_rotate);
                    // fillAfter keeps the last rotation frame applied once the animation ends,
                    // until clearAnimation runs on dismissal.
                    rotateAnimation.setFillAfter(true);
                    iv_rote.startAnimation(rotateAnimation);
                }
            }).show();
    }


}
