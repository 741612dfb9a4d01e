/*
 * Builds the privacy-consent dialogs with AnyLayer and checks runtime permissions.
 * `showNoticeDialog` shows the first dialog with clickable agreement and privacy links. Its agree
 * button calls `OnConfirm`, and its refuse button opens the second dialog from `setTipsExit`. That
 * second dialog uses the same callback and calls `OnConfirm` or `OnRejection`. Neither dialog
 * closes on an outside touch or the back key, so only its buttons close it. The links are
 * `SpannableClickable` spans, and a 500 ms guard shared by all of them drops repeat taps.
 */
package com.raldator.wallpaper.util;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.blankj.utilcode.util.AppUtils;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

import static com.raldator.zh.bafenyilib.util.Enum.UrlType.UrlTypePrivacy;
import static com.raldator.zh.bafenyilib.util.Enum.UrlType.UrlTypeUserAgreement;

public class NoticeUtil {

    // 检查权限
    public static boolean checkPermission(Context context, String[] permissions){
        // Stops at the first permission not granted; an empty array returns true.
        boolean resultBool = true;
        for (String permission : permissions) {
            int checkPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                resultBool = false;
                break;
            }
        }
        return resultBool;
    }



    /**
     * `context` must be a `BaseActivity`, because refusing casts it for `setTipsExit`; the link
     * spans also cast it to `BFYBaseActivity`.
     */
    public static void showNoticeDialog(Context context, OnClickCallBack onClickCallBack) {
        AnyLayer.with(context)
                .contentView(R.layout.dialog_tips)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(context.getResources().getColor(R.color.color_000000_30))
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createAlphaInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createAlphaOutAnim(target);
                    }
                })
                // 设置点击事件和ID
                .onClick((layer, v) -> {
                    onClickCallBack.OnConfirm();
                    layer.dismiss();
                }, R.id.tvKnow)
                .onClick((layer, v) -> {
                    // Refusing does not notify the caller yet: the second dialog decides between
                    // `OnConfirm` and `OnRejection`.
                    setTipsExit((BaseActivity) context, onClickCallBack);
                    layer.dismiss();
                }, R.id.tvRefuse)
                .bindData(layer -> {
                    SpannableStringBuilder spUserServiceProtocol = new SpannableStringBuilder();
                    String appName = AppUtils.getAppName();
                    spUserServiceProtocol.append("感谢您使用");
                    spUserServiceProtocol.append(appName);
                    spUserServiceProtocol.append("!\n为了更好的保护您的个人信息安全，希望您仔细阅读");
                    // Flag 1 opens the user agreement and any other flag opens the privacy policy,
                    // as decided in `SpannableClickable.onClick`.
                    spUserServiceProtocol.append(setClickableSpan(context, "《用户协议》", 1));
                    spUserServiceProtocol.append("和");
                    spUserServiceProtocol.append(setClickableSpan(context, "《隐私政策》", 2));
                    spUserServiceProtocol.append("。如您同意隐私政策和用户服务协议，请点击\"同意并继续\"并开始使用我们的产品及服务。若点击\"不同意\"，则相关服务不可用。");
                    ((TextView) layer.getView(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());
                    ((TextView) layer.getView(R.id.tvContent)).setHighlightColor(Color.TRANSPARENT);
                    ((TextView) layer.getView(R.id.tvContent)).setText(spUserServiceProtocol);
                    // The three permission tip rows are hidden unless the app has the
                    // initial-permission flag set.
                    if (!app.getInstance().isApplyInitPermission) {
                        layer.getView(R.id.tv_tips_1).setVisibility(View.GONE);
                        layer.getView(R.id.tv_tips_2).setVisibility(View.GONE);
                        layer.getView(R.id.tv_tips_3).setVisibility(View.GONE);
                    }


                })
                .show();
    }

    /**
     * Both buttons ignore taps that `BaseActivity.isFastClick` reports as too quick, so a double
     * tap cannot fire the callback twice.
     */
    public static void setTipsExit(BaseActivity context, OnClickCallBack onClickCallBack) {
        AnyLayer.with(context)
                .contentView(R.layout.dialog_tips2)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(context, R.color.color_000000_80))
                .gravity(Gravity.CENTER)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createAlphaInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createAlphaOutAnim(target);
                    }
                })
                .bindData(layer -> {
                    SpannableStringBuilder spUserServiceProtocol = new SpannableStringBuilder();
                    spUserServiceProtocol.append("需同意");
                    spUserServiceProtocol.append(setClickableSpan(context, "《用户协议》", 1));
                    spUserServiceProtocol.append("和");
                    spUserServiceProtocol.append(setClickableSpan(context, "《隐私政策》", 2));
                    spUserServiceProtocol.append("后我们才能继续为您提供服务");
                    ((TextView) layer.getView(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());
                    ((TextView) layer.getView(R.id.tvContent)).setHighlightColor(Color.TRANSPARENT);
                    ((TextView) layer.getView(R.id.tvContent)).setText(spUserServiceProtocol);
                })
                .onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        if (BaseActivity.isFastClick()) return;
                        onClickCallBack.OnConfirm();
                        anyLayer.dismiss();
                    }
                }, R.id.tvKnow)
                .onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer anyLayer, View view) {
                        if (BaseActivity.isFastClick()) return;
                        onClickCallBack.OnRejection();
                        anyLayer.dismiss();
                    }
                }, R.id.tvRefuse)
                .show();
    }

    /**
     * Wraps the whole text in one span, with start 0 and end at its length, so the entire title is
     * coloured, underlined and tappable.
     */
    private static SpannableString setClickableSpan(Context context, String content, final int flag) {
        SpannableString spannableString = new SpannableString(content);
        SpannableClickable spanClickable = new SpannableClickable(context, context.getResources().getColor(R.color.color_ff4c4c_100), flag);
        //设置部分文字点击事件
        spannableString.setSpan(spanClickable, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the agreement page for position 1 and the privacy page otherwise; `context` must be a
     * `BFYBaseActivity`.
     */
    private static class SpannableClickable extends ClickableSpan {

        private int textColor;
        private int position ;
        private Context context;
        SpannableClickable(Context context, int textColor, int position) {
            this.context = context;
            this.textColor = textColor;
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            if (isFastClick()) return;
            BFYMethod.openUrl(((BFYBaseActivity) context), position == 1 ? UrlTypeUserAgreement : UrlTypePrivacy);
        }

        /**
         * Static, so one timestamp is shared by every link in both dialogs.
         */
        private static long lastClickTime;

        /**
         * Taps at 1000 ms and 1300 ms: the second is dropped, and because a dropped tap leaves
         * `lastClickTime` unchanged, a tap at 1600 ms passes (600 ≥ 500).
         */
        public synchronized static boolean isFastClick() {
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 500) {
                return true;
            }
            lastClickTime = time;
            return false;
        }

        /**
         * The text colour is applied after the default link styling, so the passed colour replaces
         * the theme link colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(textColor);
            ds.setUnderlineText(true);
            ds.clearShadowLayer();
        }
    }
}
