/*
 * Builds the app's AnyLayer dialogs and ties rewards to rewarded video ads: a one-time permission
 * explainer per screen position, an update prompt, an ad before saving an image, and a three-step
 * task chain that ends in a 30-day VIP grant. The chain runs showStartTaskFirst, then
 * showTaskSecondDialog, then showTaskThreeDialog, then showVipDialog, and each step advances only
 * from the reward callback of showRewardVideoTaskAd. Closing step two or three detours through
 * showResultDialog, which rejoins the chain at the next step. All state is static: isAnylayer,
 * errorTime, tryCount2, and one countDownTimer field shared by the step countdowns and both ad
 * loaders.
 */
package com.raldator.wallpaper.util;

import android.animation.Animator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * Never instantiated in the shown code; every member is static, so dialog state lasts for the
 * process and is shared by every activity that calls in.
 */
public class DialogUtil {

    /**
     * True while a permission dialog is open. It is cleared by that dialog's dismiss listener, so
     * a second setPermission call made meanwhile returns without showing anything.
     */
    public static boolean isAnylayer = false;

    /**
     * Shows the permission explainer for a screen position at most once per position. The answer
     * is remembered in a PreferenceUtil flag, and onClickCallBack receives OnConfirm or
     * OnRejection from the two buttons.
     */
    public static void setPermission(BaseActivity activity, int position, OnClickCallBack onClickCallBack) {
        // Each listed position has its own flag, set once its dialog has been answered. A set flag
        // means the dialog was already shown, so the call only toasts and returns without calling
        // either callback. Positions with no case, such as 3, have no flag, so they reach the
        // dialog on every call.
        switch (position) {
            case 0:
                if (PreferenceUtil.getBoolean("is_splash_phone", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 1:
                if (PreferenceUtil.getBoolean("is_home_location", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 2:
                if (PreferenceUtil.getBoolean("is_Shard_Activity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 4:
                if (PreferenceUtil.getBoolean("is_WallPaperActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 5:
                if (PreferenceUtil.getBoolean("LineSplicingActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 6:
                if (PreferenceUtil.getBoolean("PictureSaveCropActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 7:
                if (PreferenceUtil.getBoolean("RankingActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 8:
                if (PreferenceUtil.getBoolean("ShotFragment", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 9:
                if (PreferenceUtil.getBoolean("MediaUtil", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 30:
                if (PreferenceUtil.getBoolean("is_SettingFragment", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 32:
                if (PreferenceUtil.getBoolean("is_SettingFragment2", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 88:
                if (PreferenceUtil.getBoolean("ShotFragment8", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
            // Case 88 has no break and runs into default, which only breaks, so it ends up in the
            // same place as the other cases.
            default:
                break;
        }
        // Allows only one permission dialog at a time. A call made while one is open returns
        // silently, and neither callback fires for it.
        if (isAnylayer) return;
        isAnylayer = true;
        // Outside touch and the back key are both disabled, so the dialog closes only through the
        // tvKnow or tvNotKnow buttons, and both of them dismiss it.
        AnyLayer.with(activity).contentView(R.layout.dialog_permission).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_80)).gravity(Gravity.CENTER).onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
                    // Both dismiss stages clear the guard, so a new permission dialog may be
                    // requested as soon as dismissal begins, without waiting for the fade-out to
                    // end.
                    @Override
                    public void onDismissing(AnyLayer anyLayer) {
                        isAnylayer = false;
                    }

                    @Override
                    public void onDismissed(AnyLayer anyLayer) {
                        isAnylayer = false;
                    }
                }).contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                }).bindData(anyLayer -> {
                    TextView tvContent = anyLayer.getView(R.id.tvContent);
                    // Position 0 has its own long escaped message. Positions 1, 2, 4, 5 and 6
                    // share one short text; 8 and 88 share another; 9 has its own. Position 7,
                    // positions 30 and 32, and every unlisted position get the same download text.
                    switch (position) {
                        case 0:
                            tvContent.setText("\u5b58\u50a8\u6743\u9650\uff1a\u7528\u4e8e\u56fe\u7247\u5b58\u50a8\u53ca\u4e0a\u4f20\u3001\u4e2a\u4eba\u8bbe\u7f6e\u4fe1\u606f\u7f13\u5b58\u8bfb\u5199\u3001\u7cfb\u7edf\u53ca\u65e5\u5fd7\u6587\u4ef6\u521b\u5efa\u3002\u5982\u60a8\u62d2\u7edd\u6388\u6743\uff0c\u4e00\u4e9b\u5fc5\u8981\u7684\u4fe1\u606f\u4e0e\u6587\u4ef6\u5c06\u65e0\u6cd5\u5728\u8bbe\u5907\u4e0a\u4fdd\u5b58\uff0c\u60a8\u7684\u4f7f\u7528\u4f53\u9a8c\u5c06\u663e\u8457\u964d\u4f4e\uff0c\u4f46\u8fd9\u4e0d\u5f71\u54cd\u60a8\u7ee7\u7eed\u4f7f\u7528\u3002\n\n\u8bfb\u53d6\u7535\u8bdd\u72b6\u6001\u6743\u9650\uff1a\u7528\u4e8e\u7efc\u5408\u5224\u65ad\u68c0\u6d4b\u53ca\u9632\u8303\u5b89\u5168\u4e8b\u4ef6\u3001\u8bc8\u9a97\u68c0\u6d4b\u3001\u5b58\u6863\u548c\u5907\u4efd\u3002\u5c06\u4f1a\u8bfb\u53d6\u60a8\u7684\u4e2a\u4eba\u5e38\u7528\u8bbe\u5907\u4fe1\u606f\uff08IMEI/Mac/android ID/IDFA/OPENUDID/GUID/SIM \u5361 IMSI \u4fe1\u606f/\u8bbe\u5907\u786c\u4ef6\u5e8f\u5217\u53f7/\u5df2\u5b89\u88c5\u5e94\u7528\u5217\u8868\uff09\uff1b\u5982\u60a8\u62d2\u7edd\u6388\u6743\uff0c\u68c0\u6d4b\u51fa\u5b58\u5728\u6216\u7591\u4f3c\u5b58\u5728\u5b89\u5168\u98ce\u9669\u65f6\uff0c\u6211\u4eec\u65e0\u6cd5\u4f7f\u7528\u76f8\u5173\u4fe1\u606f\u8fdb\u884c\u5b89\u5168\u9a8c\u8bc1\u4e0e\u98ce\u9669\u6392\u9664\uff0c\u4f46\u8fd9\u4e0d\u5f71\u54cd\u60a8\u7684\u7ee7\u7eed\u4f7f\u7528\uff1b\n");
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                            tvContent.setText("存储权限：保存处理完成的图片！");
                            break;
                        case 7:
                            tvContent.setText("存储权限：保存下载的图片");
                            break;
                        case 8:
                            tvContent.setText("存储权限：获取本地图片进行图片处理！");
                            break;
                        case 9:
                            tvContent.setText("存储权限：保存下载的MP3文件！");
                            break;
                        case 30:
                        case 32:
                            tvContent.setText("存储权限：保存下载的图片");
                            break;
                        case 88:
                            tvContent.setText("存储权限：获取本地图片进行图片处理！");
                            break;
                        default:
                            tvContent.setText("存储权限：保存下载的图片");
                            break;
                    }
                })
                .onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        // Returns early when BaseActivity.isFastClick() reports true, so neither
                        // the callback nor the flag write runs for that tap.
                        if (BaseActivity.isFastClick()) {
                            return;
                        }
                        // The callback runs before the dismiss and before the flag is written, so
                        // code in OnConfirm still sees the flag unset.
                        onClickCallBack.OnConfirm();
                        anyLayer.dismiss();
                        // Writing the flag here makes the first switch skip this position on later
                        // calls. Position 0 also stores isFirst_show as false.
                        switch (position) {
                            case 0:
                                PreferenceUtil.put("isFirst_show", false);
                                PreferenceUtil.put("is_splash_phone", true);
                                break;
                            case 1:
                                PreferenceUtil.put("is_home_location", true);
                                break;
                            case 2:
                                PreferenceUtil.put("is_Shard_Activity", true);
                                break;
                            case 4:
                                PreferenceUtil.put("is_WallPaperActivity", true);
                                break;
                            case 5:
                                PreferenceUtil.put("LineSplicingActivity", true);
                                break;
                            case 6:
                                PreferenceUtil.put("PictureSaveCropActivity", true);
                                break;
                            case 7:
                                PreferenceUtil.put("RankingActivity", true);
                                break;
                            case 8:
                                PreferenceUtil.put("ShotFragment", true);
                                break;
                            case 9:
                                PreferenceUtil.put("MediaUtil", true);
                                break;
                            case 30:
                                PreferenceUtil.put("is_SettingFragment", true);
                                break;
                            case 32:
                                PreferenceUtil.put("is_SettingFragment2", true);
                                break;
                            case 88:
                                PreferenceUtil.put("ShotFragment8", true);
                                break;
                            default:
                                break;
                        }
                    }
                }, R.id.tvKnow)
                .onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        if (BaseActivity.isFastClick()) {
                            return;
                        }
                        // Behaves the same as the confirm button except that it calls OnRejection.
                        // It writes the same flags, so either answer ends the prompt for that
                        // position for good.
                        onClickCallBack.OnRejection();
                        anyLayer.dismiss();
                        switch (position) {
                            case 0:
                                PreferenceUtil.put("isFirst_show", false);
                                PreferenceUtil.put("is_splash_phone", true);
                                break;
                            case 1:
                                PreferenceUtil.put("is_home_location", true);
                                break;
                            case 2:
                                PreferenceUtil.put("is_Shard_Activity", true);
                                break;
                            case 4:
                                PreferenceUtil.put("is_WallPaperActivity", true);
                                break;
                            case 5:
                                PreferenceUtil.put("LineSplicingActivity", true);
                                break;
                            case 6:
                                PreferenceUtil.put("PictureSaveCropActivity", true);
                                break;
                            case 7:
                                PreferenceUtil.put("RankingActivity", true);
                                break;
                            case 8:
                                PreferenceUtil.put("ShotFragment", true);
                                break;
                            case 9:
                                PreferenceUtil.put("MediaUtil", true);
                                break;
                            case 30:
                                PreferenceUtil.put("is_SettingFragment", true);
                                break;
                            case 32:
                                PreferenceUtil.put("is_SettingFragment2", true);
                                break;
                            case 88:
                                PreferenceUtil.put("ShotFragment8", true);
                                break;
                            default:
                                break;
                        }
                    }
                }, R.id.tvNotKnow)
                .show();
    }

    /**
     * Shows the update prompt. With isForceUpdate, the close icon is made invisible, its handler
     * does nothing, and the update button starts the download without dismissing. The back key
     * cannot dismiss the dialog either way, and a touch outside dismisses only the optional one.
     */
    public static void set_update(BaseActivity activity, boolean isForceUpdate) {
        // Uses the lighter 30% overlay and a 1000 ms fade. Of the dismissal options, only outside
        // touch depends on isForceUpdate.
        AnyLayer.with(activity).contentView(R.layout.dialog_update)
                .cancelableOnTouchOutside(!isForceUpdate).cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_30))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .bindData(layer -> {
                    // INVISIBLE hides the icon but keeps its space in the layout, so the rest of
                    // the layout does not move between the two modes.
                    ImageView iv_cancle = layer.getView(R.id.iv_cancle);
                    iv_cancle.setVisibility(isForceUpdate ? View.INVISIBLE : View.VISIBLE);
                })
                .onClick((layer, view) -> {//取消
                            if (!isForceUpdate) {
                                layer.dismiss();
                            }
                        }, R.id.iv_cancle
                )
                .onClick((layer, view) -> {//立即升级
                            if (!isForceUpdate) {
                                layer.dismiss();
                            }
                            // updateApk is called in both modes. In forced mode the dialog stays
                            // on screen, so the update button can be tapped again.
                            BFYMethod.updateApk(activity);
                        }, R.id.btn_update
                )
                .show();
    }

    //保存图片前广告
    public static void save_image_ad(BaseActivity activity, String item) {
        // With ads turned off or in review state, the image is saved at once, with no dialog and
        // no tecentAnalyze call.
        if (!BFYMethod.isShowAdState() || BFYMethod.isReviewState()) {
            BaseActivity.save_img(activity, item);
            return;
        }
        // Passes code 110 for non-VIP users and 120 for VIP users. The ad gate below applies to
        // both.
        if (!app.getVip()) {
            activity.tecentAnalyze("110");
        } else {
            activity.tecentAnalyze("120");
        }
        // SPUtils.getBoolean returns false for a missing key, so the tip dialog is the default.
        // When the flag is true, showRewardVideoAd runs at once with type 0, which matches none of
        // its type branches, so it sends no extra code and stores no date; the image is saved from
        // its reward callback.
        if (SPUtils.getInstance().getBoolean("isShowSaveImageAd")) {
            showRewardVideoAd(activity, 0, () -> BaseActivity.save_img(activity, item));
        } else {
            AnyLayer.with(activity).contentView(R.layout.dialog_ad_tip)
                    .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                    .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_30))// 设置蒙层颜色
                    .gravity(Gravity.CENTER)
                    .defaultContentAnimDuration(1000)
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View view) {
                            return AnimHelper.createAlphaInAnim(view);
                        }

                        @Override
                        public Animator outAnim(View view) {
                            return AnimHelper.createAlphaOutAnim(view);
                        }
                    })
                    .bindData(anyLayer -> {
                        // errorTime is reset each time the dialog binds, so the first tap on
                        // rl_bottom always takes the ad branch below.
                        errorTime = 0;
                        TextView tvKnow = anyLayer.getView(R.id.tvKnow);
                        tvKnow.setText("立即下载");
                        RelativeLayout rl_bottom = anyLayer.getView(R.id.rl_bottom);
                        // Taps are handled on rl_bottom, not on tvKnow itself, and the label is
                        // set back to its starting text on each tap.
                        rl_bottom.setOnClickListener(view -> {
                            if (BaseActivity.isFastClick()) {
                                return;
                            }
                            tvKnow.setText("立即下载");
                            // Without a network the tap only toasts. The loading dialog has not
                            // been shown yet, so nothing is left to hide.
                            if (!isNetworkConnected(activity)) {
                                ToastUtils.showShort("网络连接异常！");
                                return;
                            }
                            // The loading dialog is hidden when the ad shows or fails to load.
                            activity.showDialog();
                            // This path calls BFYAdMethod directly, without the 4-second timeout
                            // fallback of showRewardVideoAd, so a save here needs a completed ad.
                            if (errorTime == 0) {
                                BFYAdMethod.showRewardVideoAd(activity,
                                        true,
                                        BFYConfig.getAdServer(),
                                        BFYConfig.getOtherParamsForKey("adJson", ""),
                                        new RewardVideoAdCallBack() {
                                            @Override
                                            public void onShowRewardVideo(boolean b) {
                                                activity.hideDialog();
                                            }

                                            @Override
                                            public void onCloseRewardVideo(boolean complete) {
                                                // Only a fully watched ad dismisses the tip and
                                                // saves the image. An early close leaves the tip
                                                // open, so the user can tap again.
                                                if (complete) {
                                                    anyLayer.dismiss();
                                                    BaseActivity.save_img(activity, item);
                                                } else {
                                                    ToastUtils.showShort("未看完，不能获得奖励！");
                                                }
                                            }

                                            @Override
                                            public void onErrorRewardVideo(boolean success, String errorMsgType, int errorCode, boolean isLoad) {
                                                // A load error hides the loader and shows a toast
                                                // but keeps the tip open for another try.
                                                activity.hideDialog();
                                                ToastUtils.showShort(R.string.net_error);
                                                if (success) {
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put(errorMsgType.equals("tt") ? "chuanshanjia" : "youlianghui", String.valueOf(errorCode));
                                                }
                                            }

                                            @Override
                                            public void onGetReward(boolean isPassServer, int rewardAmount, String rewardName, int errorCode, String message) {

                                            }
                                        });
                            } else {
                                // A non-zero errorTime skips the ad: the code hides the loader,
                                // resets errorTime to 0 and saves, just as a completed ad would.
                                activity.hideDialog();
                                errorTime = 0;
                                anyLayer.dismiss();
                                BaseActivity.save_img(activity, item);
                            }
                        });

                    })
                    .onClickToDismiss(R.id.iv_close)
                    .show();
        }
    }

    /**
     * The static isShowAd is shadowed by the isShowAd parameter of each task dialog, and those
     * dialogs read their own argument. mIsShowAd2 is cleared before each ad request and set once
     * an ad shows.
     */
    private static boolean isShowAd, mIsShowAd2;
    /**
     * Counts timer expiries across calls of both ad loaders. A value of 0 means the next expiry
     * only toasts; 1 means the next expiry grants the reward. A completed ad resets it to 0.
     */
    private static int tryCount2;
    /**
     * Formats to the day only, so two ads shown on the same day store the same text under a
     * show_ad_record_ key.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One timer slot shared by the task-step countdowns, the result dialog and both ad loaders.
     * Each new assignment replaces the reference that later cancel calls act on.
     */
    private static CountDownTimer countDownTimer;

    //第一次运行的任务
    public static void showStartTaskFirst(BaseActivity activity, String item) {
        // First step of the task chain. It passes tecentAnalyze code 010 when it opens, 011 when
        // btn_get_pro is tapped and 013 when the reward is granted.
        activity.tecentAnalyze("010_.2.0.0_ad10");
        // Each task dialog resets errorTime to 0, the value that makes the save_image_ad tip take
        // its ad branch.
        errorTime = 0;
        AnyLayer.with(activity).contentView(R.layout.dialog_get_times)
                .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_80))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView tv_open = anyLayer.getView(R.id.tv_open);
                        if (true) {
                        } else {
                            tv_open.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                })
                .onClick(R.id.btn_get_pro, (layer, view) -> {
                    activity.tecentAnalyze("011_.2.0.0_ad11");
                    // The network is checked before the ad loader opens its wait dialog. Without a
                    // network, this step stays on screen and nothing else happens.
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    // Type 5 makes showRewardVideoTaskAd send code 012 when the ad shows. The
                    // reward dismisses this step and opens step two with isShowAd set to true.
                    showRewardVideoTaskAd(activity, 5, () -> {
                        activity.tecentAnalyze("013_.2.0.0_ad13");
                        layer.dismiss();
                        showTaskSecondDialog(activity, true);
                    });
                })
                .onClick(R.id.rtl_adv_one, (layer, view) -> {
                    if (true) {
                        return;
                    }
                    activity.tecentAnalyze("011_.2.0.0_ad11");
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    showRewardVideoTaskAd(activity, 5, () -> {
                        activity.tecentAnalyze("013_.2.0.0_ad13");
                        layer.dismiss();
                        showTaskSecondDialog(activity, true);
                    });
                })
                .onClickToDismiss(R.id.iv_close)
                .show();
    }

    //第二次运行的任务
    private static void showTaskSecondDialog(BaseActivity activity, boolean isShowAd) {
        // Second step. isShowAd chooses between a manual step (true) and a 5-second countdown that
        // starts the ad on its own (false).
        errorTime = 0;
        AnyLayer.with(activity).contentView(R.layout.dialog_task_two)
                .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_80))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView tv_open = anyLayer.getView(R.id.tv_open);
                        // With isShowAd true, tv_open keeps its layout text and drawables, and the
                        // rtl_adv_one handler below ignores taps. With false, the drawables are
                        // cleared and the countdown sets the text.
                        if (isShowAd) {
                        } else {
                            tv_open.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            tv_open.setText("5s后自动领取");
                            // Ticks every 1000 ms over 5000 ms. onTick receives the remaining
                            // milliseconds, and integer division drops the fraction, so about 4990
                            // ms remaining shows "4s". The timer is stored in the shared field so
                            // the buttons below can cancel it.
                            countDownTimer = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    tv_open.setText(l / 1000 + "s" + "后自动领取");
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown ends, the ad starts without a tap.
                                    // Without a network it only toasts, and the step stays on
                                    // screen with no new countdown.
                                    if (!isNetworkConnected(activity)) {
                                        ToastUtils.showShort("网络连接异常！");
                                        return;
                                    }
                                    activity.tecentAnalyze("014_.2.0.0_ad14");
                                    // Type 4 makes the loader send code 015 when the ad shows. The
                                    // reward moves on to step three with the same isShowAd value.
                                    showRewardVideoTaskAd(activity, 4, () -> {
                                        anyLayer.dismiss();
                                        activity.tecentAnalyze("016_.2.0.0_ad16");
                                        showTaskThreeDialog(activity, isShowAd);
                                    });
                                }
                            };
                            countDownTimer.start();
                        }
                    }
                })
                .onClickToDismiss(R.id.iv_data_error_close, (layer, view) -> {
                    // The close button dismisses this layer. Then, 10 ms later, a Handler on the
                    // current thread's looper cancels the countdown and opens the result dialog
                    // with taskType 1, which leads back to step three after an ad.
                    new Handler().postDelayed(() -> {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        showResultDialog(activity, 1, isShowAd);
                    }, 10);
                })
                .onClick(R.id.btn_get_pro, (layer, view) -> {
                    // The countdown is cancelled before the network check, so a tap with no
                    // network still stops the automatic start.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    activity.tecentAnalyze("014_.2.0.0_ad14");
                    showRewardVideoTaskAd(activity, 4, () -> {
                        layer.dismiss();
                        activity.tecentAnalyze("016_.2.0.0_ad16");
                        showTaskThreeDialog(activity, isShowAd);
                    });
                })
                .onClick(R.id.rtl_adv_one, (layer, view) -> {
                    // In manual mode this area ignores taps; in countdown mode it does the same as
                    // btn_get_pro.
                    if (isShowAd) return;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    activity.tecentAnalyze("014_.2.0.0_ad14");
                    showRewardVideoTaskAd(activity, 4, () -> {
                        layer.dismiss();
                        activity.tecentAnalyze("016_.2.0.0_ad16");
                        showTaskThreeDialog(activity, isShowAd);
                    });
                })
                .show();
    }

    //第三次运行的任务
    private static void showTaskThreeDialog(BaseActivity activity, boolean isShowAd) {
        // Third and last step. It follows step two with ad type 3 (code 018 when the ad shows) and
        // codes 017 and 019. A reward ends the chain in showVipDialog, and closing opens the
        // result dialog with taskType 2.
        errorTime = 0;
        AnyLayer.with(activity).contentView(R.layout.dialog_task_three)
                .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .defaultContentAnimDuration(1000)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_80))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView tv_open = anyLayer.getView(R.id.tv_open);
                        if (isShowAd) {
                        } else {
                            tv_open.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            tv_open.setText("5s后自动领取");
                            // Same 5-second countdown as in step two. It is stored in the shared
                            // field, replacing any timer held there before.
                            countDownTimer = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    tv_open.setText(l / 1000 + "s" + "后自动领取");
                                }

                                @Override
                                public void onFinish() {
                                    if (!isNetworkConnected(activity)) {
                                        ToastUtils.showShort("网络连接异常！");
                                        return;
                                    }
                                    activity.tecentAnalyze("017_.2.0.0_ad17");
                                    // After the reward this dismisses the step and grants VIP. No
                                    // further task dialog follows.
                                    showRewardVideoTaskAd(activity, 3, () -> {
                                        anyLayer.dismiss();
                                        activity.tecentAnalyze("019_.2.0.0_ad19");
                                        showVipDialog(activity);
                                    });
                                }
                            };
                            countDownTimer.start();
                        }
                    }
                })
                .onClickToDismiss(R.id.iv_data_error_close, (layer, view) -> {
                    // Same delayed close as in step two, but taskType 2 makes the result dialog
                    // lead straight to the VIP grant.
                    new Handler().postDelayed(() -> {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        showResultDialog(activity, 2, isShowAd);
                    }, 10);
                })
                .onClick(R.id.btn_get_pro, (layer, view) -> {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    activity.tecentAnalyze("017_.2.0.0_ad17");
                    showRewardVideoTaskAd(activity, 3, () -> {
                        layer.dismiss();
                        activity.tecentAnalyze("019_.2.0.0_ad19");
                        showVipDialog(activity);
                    });
                })
                .onClick(R.id.rtl_adv_one, (layer, view) -> {
                    if (isShowAd) return;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    activity.tecentAnalyze("017_.2.0.0_ad17");
                    showRewardVideoTaskAd(activity, 3, () -> {
                        layer.dismiss();
                        activity.tecentAnalyze("019_.2.0.0_ad19");
                        showVipDialog(activity);
                    });
                })
                .show();
    }

    //最终的结果页面
    private static void showResultDialog(BaseActivity activity, int taskType, boolean isShowAd) {
        // Shown when step two or three is closed. taskType is 1 after step two and 2 after step
        // three; it is also passed as the ad type, so the loader sends code 105 or 106 when the ad
        // shows.
        errorTime = 0;
        AnyLayer.with(activity).contentView(R.layout.dialog_task_last)
                .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_30))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .bindData(anyLayer -> {
                    TextView tv_sure_title = anyLayer.getView(R.id.tv_sure_title);
                    ImageView ivClose = anyLayer.getView(R.id.iv_close);
                    // In countdown mode the close icon is GONE, so the timer's ad or a button tap
                    // is the way forward. In manual mode the title names the task just closed:
                    // taskType 1 gets the second-task text, and any other value gets the last-task
                    // text.
                    if (!isShowAd) {
                        ivClose.setVisibility(View.GONE);
                        tv_sure_title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        tv_sure_title.setText("5s后自动领取");
                        countDownTimer = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long l) {
                                tv_sure_title.setText(l / 1000 + "s" + "后自动领取");
                            }

                            @Override
                            public void onFinish() {
                                if (!isNetworkConnected(activity)) {
                                    ToastUtils.showShort("网络连接异常！");
                                    return;
                                }
                                // After the reward, taskType 1 resumes at step three and anything
                                // else goes to the VIP grant. For example, closing step two and
                                // then watching the ad here leads to step three.
                                showRewardVideoTaskAd(activity, taskType, () -> {
                                    anyLayer.dismiss();
                                    if (taskType == 1) {
                                        showTaskThreeDialog(activity, isShowAd);
                                    } else {
                                        showVipDialog(activity);
                                    }
                                });
                            }
                        };
                        countDownTimer.start();
                    } else {
                        if (taskType == 1) {
                            tv_sure_title.setText("完成第二个任务");
                        } else {
                            tv_sure_title.setText("完成最后一个任务");
                        }
                    }
                })
                .onClick(R.id.btn_get_pro, (layer, view) -> {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    showRewardVideoTaskAd(activity, taskType, () -> {
                        layer.dismiss();
                        if (taskType == 1) {
                            showTaskThreeDialog(activity, isShowAd);
                        } else {
                            showVipDialog(activity);
                        }
                    });
                })
                .onClick(R.id.rtl_adv_one, (layer, view) -> {
                    // This handler cancels the shared timer before checking isShowAd, so in manual
                    // mode a tap stops whatever timer the field holds and then returns without an
                    // ad.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (isShowAd) return;
                    if (!isNetworkConnected(activity)) {
                        ToastUtils.showShort("网络连接异常！");
                        return;
                    }
                    showRewardVideoTaskAd(activity, taskType, () -> {
                        layer.dismiss();
                        if (taskType == 1) {
                            showTaskThreeDialog(activity, isShowAd);
                        } else {
                            showVipDialog(activity);
                        }
                    });
                })
                .onClickToDismiss(R.id.iv_close, (anyLayer, view) -> {
                    // Closing here cancels the countdown and ends the chain without the VIP grant.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                })
                .show();
    }

    /**
     * Requests a rewarded video and calls onRewardSuccessShow at most once per call: either when
     * the ad is watched to the end, or through the timer fallback. type picks the code sent when
     * the ad appears and, for types 1, 2 and 5, a day stamp under a show_ad_record_ key.
     */
    public static void showRewardVideoAd(BaseActivity mActivity, int type, RewardCallBack rewardCallBack) {
        // Shows the helper's wait dialog only when it is not already visible. It stays until the
        // ad shows or the timer ends.
        WaitDialog mWaitDialog = DialogHelper.getWaitDialog(mActivity, "加载中..");
        if (mWaitDialog != null && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        // Set once the timer grants the reward, so a late ad watched afterwards grants no second one.
        boolean[] isRewarded = {false};
        // If no ad has shown within 4000 ms, onFinish runs. Starting with tryCount2 at 0, the
        // first expiry toasts the network error and sets it to 1. A later call that also times out
        // finds 1, resets it to 0, sets isRewarded and grants the reward although no ad was seen.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                Log.e("1910", "l: " + l / 1000);
            }

            @Override
            public void onFinish() {
                if (mWaitDialog != null && mWaitDialog.isShowing()) mWaitDialog.dismiss();
                if (tryCount2 == 1) {
                    tryCount2 = 0;
                    isRewarded[0] = true;
                    rewardCallBack.onRewardSuccessShow();
                } else {
                    ToastUtils.showShort(R.string.net_error);
                    tryCount2 = 1;
                }
            }
        };
        countDownTimer.start();
        // Cleared here and set in onShowRewardVideo, so during a request it tells whether that
        // request's ad has appeared yet.
        mIsShowAd2 = false;
        BFYAdMethod.showRewardVideoAd(mActivity,
                true,
                BFYConfig.getAdServer(),
                BFYConfig.getOtherParamsForKey("adJson", ""),
                new RewardVideoAdCallBack() {
                    @Override
                    public void onShowRewardVideo(boolean b) {
                        // Types 1, 2 and 5 also store today's date under their own key. Types 4, 6
                        // and 7 only send a code, and 6 and 7 share the same one. Any other type,
                        // such as 0 from save_image_ad, does neither.
                        if (type == 1) {
                            mActivity.tecentAnalyze("008_.2.0.0_ad8");
                            PreferenceUtil.put("show_ad_record_splitter", sdf.format(new Date()));
                        } else if (type == 2) {
                            mActivity.tecentAnalyze("005_.2.0.0_ad5");
                            PreferenceUtil.put("show_ad_record_line", sdf.format(new Date()));
                        } else if (type == 4) {
                            mActivity.tecentAnalyze("024_.2.0.0_ad24");
                        } else if (type == 5) {
                            mActivity.tecentAnalyze("002_.2.0.0_ad2");
                            PreferenceUtil.put("show_ad_record_screen", sdf.format(new Date()));
                        } else if (type == 6) {
                            mActivity.tecentAnalyze("021_.2.0.0_ad21");
                        } else if (type == 7) {
                            mActivity.tecentAnalyze("021_.2.0.0_ad21");
                        }
                        mIsShowAd2 = true;
                        // Posting to the UI thread runs the cancel and the dismiss there,
                        // whichever thread delivers the callback. Cancelling stops the fallback,
                        // so once the ad shows, only finishing it grants the reward.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimer.cancel();
                                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                    mWaitDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onCloseRewardVideo(boolean complete) {
                        // Finishing the ad clears tryCount2, so the next timeout starts again at
                        // the toast. The isRewarded check skips the callback if the timer already
                        // granted the reward in this call.
                        if (complete) {
                            tryCount2 = 0;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRewarded[0]) {
                                        rewardCallBack.onRewardSuccessShow();
                                    }
                                }
                            });
                        } else {
                            // An early close shows a toast and grants nothing. tryCount2 keeps its
                            // value.
                            ToastUtils.showShort("未看完，不能获得奖励！");
                        }
                    }

                    // On a load error nothing is dismissed and the timer keeps running, so its
                    // onFinish closes the wait dialog and applies the tryCount2 rule.
                    @Override
                    public void onErrorRewardVideo(boolean success, String errorMsgType, int errorCode, boolean isLoad) {

                        if (success) {
                            Map<String, String> map = new HashMap<>();
                            map.put(errorMsgType.equals("tt") ? "chuanshanjia" : "youlianghui", String.valueOf(errorCode));
                        }
                    }

                    @Override
                    public void onGetReward(boolean isPassServer, int rewardAmount, String rewardName, int errorCode, String message) {

                    }
                });

    }


    /**
     * Follows the same flow as showRewardVideoAd and shares tryCount2 and countDownTimer with it.
     * Only the codes differ: types 1 and 2 (from showResultDialog) send 105 and 106, types 3 to 5
     * send the step codes, and no date is stored.
     */
    public static void showRewardVideoTaskAd(BaseActivity mActivity, int type, RewardCallBack rewardCallBack) {
        WaitDialog mWaitDialog = DialogHelper.getWaitDialog(mActivity, "加载中..");
        if (mWaitDialog != null && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        // Set once the timer grants the reward, so a late ad watched afterwards grants no second one.
        boolean[] isRewarded = {false};
        // Timeout fallback as in showRewardVideoAd. Because tryCount2 is shared, a timeout in
        // either method followed by a timeout in the other grants the reward on the second one.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                Log.e("1910", "l: " + l / 1000);
            }

            @Override
            public void onFinish() {
                if (mWaitDialog != null && mWaitDialog.isShowing()) mWaitDialog.dismiss();
                if (tryCount2 == 1) {
                    tryCount2 = 0;
                    isRewarded[0] = true;
                    rewardCallBack.onRewardSuccessShow();
                } else {
                    ToastUtils.showShort(R.string.net_error);
                    tryCount2 = 1;
                }
            }
        };
        countDownTimer.start();
        mIsShowAd2 = false;
        BFYAdMethod.showRewardVideoAd(mActivity,
                true,
                BFYConfig.getAdServer(),
                BFYConfig.getOtherParamsForKey("adJson", ""),
                new RewardVideoAdCallBack() {
                    @Override
                    public void onShowRewardVideo(boolean b) {
                        // Type 3 comes from step three, 4 from step two and 5 from the first step.
                        // A type outside 1 to 5 sends no code.
                        if (type == 1) {
                            mActivity.tecentAnalyze("105");
                        } else if (type == 2) {
                            mActivity.tecentAnalyze("106");
                        } else if (type == 3) {
                            mActivity.tecentAnalyze("018_.2.0.0_ad18");
                        } else if (type == 4) {
                            mActivity.tecentAnalyze("015_.2.0.0_ad15");
                        } else if (type == 5) {
                            mActivity.tecentAnalyze("012_.2.0.0_ad12");
                        }
                        mIsShowAd2 = true;
                        // As in showRewardVideoAd, this stops the fallback timer and closes the
                        // wait dialog on the UI thread once the ad is on screen.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimer.cancel();
                                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                    mWaitDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onCloseRewardVideo(boolean complete) {
                        // Resets tryCount2 and grants the reward unless the timer fallback already
                        // did so in this call.
                        if (complete) {
                            tryCount2 = 0;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRewarded[0]) {
                                        rewardCallBack.onRewardSuccessShow();
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showShort("未看完，不能获得奖励！");
                        }
                    }

                    // Load errors grant nothing here; the still-running timer later dismisses the
                    // wait dialog and applies the fallback rule.
                    @Override
                    public void onErrorRewardVideo(boolean success, String errorMsgType, int errorCode, boolean isLoad) {

                        if (success) {
                            Map<String, String> map = new HashMap<>();
                            map.put(errorMsgType.equals("tt") ? "chuanshanjia" : "youlianghui", String.valueOf(errorCode));
                        }
                    }

                    @Override
                    public void onGetReward(boolean isPassServer, int rewardAmount, String rewardName, int errorCode, String message) {

                    }
                });

    }

    /**
     * Read only by the save_image_ad tip: 0 means show an ad, and any other value means save
     * directly. Every dialog in this class resets it to 0, and nothing here increments it.
     */
    public static int errorTime;

    /**
     * 判断当前是否存在可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline, and so does having no active network. Otherwise the
        // result comes from the active network's isAvailable.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Grants the reward at the end of the task chain. It stores a VIP end time 30 days from now
     * (2592000000 ms = 30 × 24 × 3600 × 1000), then posts MessageEvent.UpdatePro so subscribers can
     * refresh before the dialog appears.
     */
    private static void showVipDialog(BaseActivity activity) {
        // The grant is stored and announced before the dialog is built, so it holds however the
        // dialog is closed.
        activity.tecentAnalyze("103");
        // Each grant overwrites vipEndTime with now plus 30 days instead of adding to an existing
        // end time. For example, a grant made 10 days before expiry leaves 30 days, not 40.
        SPUtils.getInstance().put("vipEndTime", DateUtil.timeStamp2Date(new Date().getTime() + 2592000000L));
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UpdatePro));
        // A plain notice that outside touch and the back key cannot close. tvKnow is the only way
        // out, and its listener adds nothing beyond the dismiss.
        AnyLayer.with(activity).contentView(R.layout.dialog_vip)
                .cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_000000_30))// 设置蒙层颜色
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View view) {
                        return AnimHelper.createAlphaInAnim(view);
                    }

                    @Override
                    public Animator outAnim(View view) {
                        return AnimHelper.createAlphaOutAnim(view);
                    }
                })
                .onClickToDismiss(R.id.tvKnow, (layer, view) -> {

                })
                .show();
    }

}
