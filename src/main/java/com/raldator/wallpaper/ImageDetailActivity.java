/*
 * Shows a swipeable pager of images whose URLs are built as addr + n + ".jpg", with n counting
 * from 1, and starts on the page given by "position". Non-VIP users get only the first 6 pages
 * (type 0) or 4, and a download that is not yet unlocked first shows a tips dialog and then, 1.5 s
 * later, a rewarded video. Unlocked URLs are appended to the "AD_image" preference string, which
 * also decides whether the ad icon appears on the download button. currentPage, kept current by
 * the page listener, picks the URL for every download. An UpdatePro event switches the pager to
 * all 10 pages and hides the upgrade bar.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RewardCallBack;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.transformer.CubeOutTransformer;

import java.util.ArrayList;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * @describe 图片详情页
 */
public class ImageDetailActivity extends BaseActivity {

    @BindView(R.id.banner_view)
    Banner banner_view;
    @BindView(R.id.cl_up_vip)
    ConstraintLayout cl_up_vip;
    @BindView(R.id.tv_download)
    TextView tv_download;

    private HomeBannerViewHolder homeBannerViewHolder;
    private int currentPage;   //当前banner页码
    /**
     * Set when the tips dialog binds its view; the delayed ad runnable dismisses it through this
     * reference.
     */
    private AnyLayer adTipsAnyLayer;
    /**
     * Kept so the dismiss listener can stop the spinning animation.
     */
    private ImageView iv_rote;
    /**
     * False between onPause and onResume; the delayed ad runnable gives up when the screen is not
     * in the foreground.
     */
    private boolean isIn = true;

    @Override
    protected int getLayout() {
        return R.layout.activity_image_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A 0-based page index; URLs add 1, so position 2 maps to addr + "3.jpg".
        currentPage = getIntent().getIntExtra("position", 0);
        createBannerView();
        createClick();

        if (app.getVip()) {
            tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            cl_up_vip.setVisibility(View.GONE);
        } else {
            //添加广告图片下载控件
            String url = getIntent().getStringExtra("addr") + (currentPage + 1) + ".jpg";
            // The check is a substring search in the concatenated unlocked URLs; a hit hides the
            // ad icon for this page.
            if (!PreferenceUtil.getString("AD_image", "").contains(url)) {
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_ad_black), null, null, null);
            } else {
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            cl_up_vip.setVisibility(View.VISIBLE);
        }

        // On UpdatePro, all 10 URLs are rebuilt whatever the type, so pages hidden from non-VIP
        // users appear; the ad icon and the upgrade bar are removed.
        createEventBus((MessageEvent event) -> {
            if (event.getMessage() == MessageEvent.UpdatePro) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    list.add(getIntent().getStringExtra("addr") + (i + 1) + ".jpg");
                }
                tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                banner_view.setPages(list, homeBannerViewHolder);
                banner_view.start();
                cl_up_vip.setVisibility(View.GONE);
            }
        });
    }

    private void createClick() {
        addClick(new int[]{R.id.iv_back, R.id.iv_clear_vip, R.id.cl_up_vip, R.id.rtl_download}, view -> {
            if (isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.cl_up_vip:
                    // Passes the "mta" extra through to DialogUtil.showStartTaskFirst.
                    DialogUtil.showStartTaskFirst(this, getIntent().getStringExtra("mta"));
                    break;
                case R.id.iv_clear_vip:
                    cl_up_vip.setVisibility(View.GONE);
                    break;
                case R.id.rtl_download:
                    // With write permission, the reward flow runs first; its callback records the
                    // URL as unlocked and saves the image through BaseActivity.save_img.
                    if (checkPermission()) {
                        //弹出广告下载
                        showAD(() -> {
                            String url = getIntent().getStringExtra("addr") + (currentPage + 1) + ".jpg";
                            // Appends only when absent, so each URL is recorded once.
                            if (!PreferenceUtil.getString("AD_image", "").contains(url)) {
                                PreferenceUtil.put("AD_image", PreferenceUtil.getString("AD_image", "") + url);
                            }
                            tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            BaseActivity.save_img(this, url);
                        });

                    } else {
                        // The dialog type is 30 plus the stored "main_position", default 0.
                        // Confirming asks for write permission with code 196, which
                        // onRequestPermissionsResult handles.
                        DialogUtil.setPermission(this, 30 + PreferenceUtil.getInt("main_position", 0), new OnClickCallBack() {
                            @Override
                            public void OnConfirm() {
                                String[] per = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(ImageDetailActivity.this, per, 196);
                            }

                            @Override
                            public void OnRejection() {

                            }
                        });
                    }
                    break;
            }
        });
    }

    //检查权限
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The unlock flow runs only once the permission asked for with 196 is granted.
        if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same unlock-and-save steps as the click path, run once permission is granted.
            if (requestCode == 196) {
                //弹出广告下载
                showAD(() -> {
                    String url = getIntent().getStringExtra("addr") + (currentPage + 1) + ".jpg";
                    if (!PreferenceUtil.getString("AD_image", "").contains(url)) {
                        PreferenceUtil.put("AD_image", PreferenceUtil.getString("AD_image", "") + url);
                    }
                    tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    BaseActivity.save_img(this, url);
                });
            }
        }
    }

    private void createBannerView() {
        //banner
        ArrayList<String> list = new ArrayList<>();
        // VIP users get all 10 pages; otherwise type 0 gives 6 and any other type gives 4.
        int size = 10;
        if (!app.getVip()) {
            //非会员数据只有前面一部分
            int type = getIntent().getIntExtra("type", 0);
            if (type == 0) {
                size = 6;
            } else {
                size = 4;
            }
        }
        for (int i = 0; i < size; i++) {
            list.add(getIntent().getStringExtra("addr") + (i + 1) + ".jpg");
        }
        homeBannerViewHolder = new HomeBannerViewHolder();
        // The offscreen limit equals the page count, so every page's view is kept alive while
        // swiping.
        banner_view.setPages(list, homeBannerViewHolder)
                .setOffscreenPageLimit(list.size())
                .setBannerStyle(0)
                .setBannerAnimation(CubeOutTransformer.class)
                .setCurrentPage(currentPage)
                .start();
        banner_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only non-VIP users need the ad icon refreshed for the newly selected page.
                currentPage = position;
                if (!app.getVip()) {
                    String url = getIntent().getStringExtra("addr") + (currentPage + 1) + ".jpg";
                    if (!PreferenceUtil.getString("AD_image", "").contains(url)) {
                        tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_ad_black), null, null, null);
                    } else {
                        tv_download.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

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

    private void showAD(RewardCallBack rewardCallBack) {
        // VIP users skip the ad entirely and the callback runs at once.
        if (app.getVip()) {
            rewardCallBack.onRewardSuccessShow();
            return;
        }
        String url = getIntent().getStringExtra("addr") + (currentPage + 1) + ".jpg";
        // Already-unlocked URLs also run the callback immediately, with no dialog or video.
        if (!PreferenceUtil.getString("AD_image", "").contains(url)) {
            tecentAnalyze("020_.2.0.0_ad20");
            showAdTipsDialog("15~30s的视频结束后立马应用该来电秀");
            // After 1500 ms the tips dialog is closed first. If the activity is paused by then,
            // nothing else happens and the callback never runs, so the URL is not recorded as
            // unlocked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adTipsAnyLayer != null && adTipsAnyLayer.isShow()) {
                        adTipsAnyLayer.dismiss();
                    }
                    if (!isIn) return;
                    //激励视频
                    DialogUtil.showRewardVideoAd(ImageDetailActivity.this, 6, () -> {
                        tecentAnalyze("022_.2.0.0_ad22");
                        rewardCallBack.onRewardSuccessShow();
                    });
                }
            }, 1500);
        } else {
            rewardCallBack.onRewardSuccessShow();
        }
    }

    /**
     * The dialog cannot be closed by an outside touch or the back key, so it closes only through
     * the dismiss in showAD's delayed runnable.
     */
    private void showAdTipsDialog(String title) {
        //弹窗
        AnyLayer.with(this)
                .contentView(R.layout.dialog_ad_tips)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
                    @Override
                    public void onDismissing(AnyLayer layer) {
                    }

                    @Override
                    public void onDismissed(AnyLayer layer) {
                        if (iv_rote != null)
                            iv_rote.clearAnimation();
                    }
                }).bindData(new LayerManager.IDataBinder() {
            @Override
            public void bind(AnyLayer anyLayer) {
                adTipsAnyLayer = anyLayer;
                //旋转
                iv_rote = anyLayer.getView(R.id.iv_rote);
                Animation animation = AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.anim_rotate);
                // fillAfter keeps the icon at its last rotated frame until the dismiss listener
                // clears the animation.
                animation.setFillAfter(true);
                iv_rote.startAnimation(animation);
            }
        }).show();
    }

    /**
     * Inflates one page per URL and loads it with Glide using center crop, high priority and disk
     * caching of all data. Glide.with(activity) ties each load to this activity's lifecycle.
     */
    public class HomeBannerViewHolder implements BannerViewHolder<String> {

        @Override
        public View createView(Context context, int position, String data) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_image_detail, null);
            ImageView imageView = view.findViewById(R.id.iv_image);
            RequestOptions options = new RequestOptions()
                    .centerCrop()//中心裁剪
                    .priority(Priority.HIGH)//优先处理
                    .diskCacheStrategy(DiskCacheStrategy.ALL);//磁盘缓存策略
            Glide.with(ImageDetailActivity.this)
                    .load(data)
                    .apply(options)
                    .into(imageView);
            return view;
        }
    }

}
