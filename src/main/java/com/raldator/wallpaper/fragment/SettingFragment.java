/*
 * Settings screen with links to other screens, legal pages and an update check. initView marks the
 * privacy entry when the remote policy version differs from the stored one, and fills in the
 * version and app name text. It hides the version until a rapid burst of taps on the host's
 * csl_main view, then wires the entry clicks. Opening the privacy page stores the current remote
 * version, hides the mark and posts a point event, so the mark stays off until the remote value
 * changes again.
 */
package com.raldator.wallpaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.raldator.wallpaper.AttentionActivity;
import com.raldator.wallpaper.BuildConfig;
import com.raldator.wallpaper.ContactUsActivity;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.iv_point)
    ImageView iv_point;
    @BindView(R.id.iv_new_update)
    ImageView iv_new_update;
    @BindView(R.id.tvVersionCode)
    TextView tvVersionCode;
    @BindView(R.id.text_view_app_name)
    TextView text_view_app_name;

    /**
     * Time of the previous tap on csl_main in milliseconds since the epoch; zero before the first
     * tap.
     */
    private long clickTime;
    /**
     * Number of taps so far in the current quick burst.
     */
    private int times = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both sides default to "0", so when there is no remote value and nothing stored, no mark
        // shows.
        if (!PreferenceUtil.getString("PrivacyPolicy", "0").equals(BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0")))
            iv_point.setVisibility(View.VISIBLE);
        // The text reads as the version label and name, a slash, then the value BFYMethod derives
        // from relyVersion.
        tvVersionCode.setText(String.format("%s %s", getString(R.string.version), AppUtils.getAppVersionName()) + "/" + BFYMethod.getRelyVersion(BuildConfig.relyVersion));
        text_view_app_name.setText(AppUtils.getAppName());
        tvVersionCode.setVisibility(View.INVISIBLE);
        showUpdateTips();
        //快速连续点击页面后显示版本号
        requireActivity().findViewById(R.id.csl_main).setOnClickListener(v -> {
            if (isClickFiveTimes()) {
                tvVersionCode.setVisibility(View.VISIBLE);
            }
        });
        createClick();
        showUpdateTips();
    }

    /**
     * Counts taps that arrive less than 400 ms after the previous one, and a slower tap resets the
     * count. The first tap of a burst sets times to 0, so it takes six quick taps. Taps two to six
     * raise the count to 5, which returns true and resets it so the next burst starts fresh.
     */
    private boolean isClickFiveTimes() {
        long currentClickTime = System.currentTimeMillis();
        if (Math.abs(currentClickTime - clickTime) < 400) {
            times++;
        } else {
            times = 0;
        }
        clickTime = currentClickTime;
        if (times >= 5) {
            times = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the mark's space in the layout when no update is flagged.
     */
    private void showUpdateTips() {
        if (app.isOldUpdate) {
            iv_new_update.setVisibility(View.VISIBLE);
        } else {
            iv_new_update.setVisibility(View.INVISIBLE);
        }
    }

    private void createClick() {
        addClick(new int[]{R.id.push_update, R.id.push_contact, R.id.push_termsofuse, R.id.push_privacy, R.id.push_attention}, v -> {
            if (isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.push_attention:
                    startActivity(new Intent(requireActivity(), AttentionActivity.class));
                    break;
                case R.id.push_contact:
                    startActivity(new Intent(requireActivity(), ContactUsActivity.class));
                    break;
                case R.id.push_privacy:
                    // A remote value of "0" is never stored, so the stored value keeps the last
                    // real version.
                    if (!BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0").equals("0")) {
                        //把最新协议版本号存起来
                        PreferenceUtil.put("PrivacyPolicy", BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0"));
                    }
                    iv_point.setVisibility(View.GONE);
                    // Tells other listeners that the privacy mark has been seen.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.point));
                    BFYMethod.openUrl((BFYBaseActivity) requireActivity(), com.raldator.zh.bafenyilib.util.Enum.UrlType.UrlTypePrivacy);
                    break;
                case R.id.push_termsofuse:
                    BFYMethod.openUrl((BFYBaseActivity) requireActivity(), com.raldator.zh.bafenyilib.util.Enum.UrlType.UrlTypeUserAgreement);
                    break;
                case R.id.push_update:
                    // The callback may run after the fragment detaches; the result is then dropped,
                    // since getResources and requireContext would throw.
                    BFYMethod.getUpdateType(false, true, type -> {
                        if (!isAdded()) {
                            return;
                        }
                        // Only a ShowUpdateTypeNone result shows the up-to-date toast; any other
                        // type starts the update.
                        if (type == com.raldator.zh.bafenyilib.util.Enum.ShowUpdateType.ShowUpdateTypeNone) {
                            ToastUtils.showShort(getResources().getString(R.string.toast_latest_version));
                        } else {
                            BFYMethod.updateApk(requireContext());
                        }
                    });
                    break;
            }
        });
    }
}
