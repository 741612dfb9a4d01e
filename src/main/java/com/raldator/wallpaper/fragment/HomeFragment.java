/*
 * Home screen whose content depends on ad state and VIP status. initView wires the clicks and
 * shows the header only when ads are on and the app is not in review state. It then applies the
 * VIP state, and an UpdatePro event on the bus reapplies that state later. setVip swaps between
 * the non-VIP banner with the upgrade button and the two VIP banners. The click handler opens the
 * upgrade dialog with a different code for each view.
 */
package com.raldator.wallpaper.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.view.HomeBannerView;
import com.raldator.wallpaper.view.HomeHeaderView;
import com.raldator.zh.bafenyilib.BFYMethod;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.home_header_view)
    HomeHeaderView home_header_view;
    @BindView(R.id.cl_home_banner_no_vip)
    ConstraintLayout cl_home_banner_no_vip;
    @BindView(R.id.home_banner_vip_first)
    HomeBannerView home_banner_vip_first;
    @BindView(R.id.home_banner_vip_second)
    HomeBannerView home_banner_vip_second;
    @BindView(R.id.iv_free_up_vip_home)
    ImageView iv_free_up_vip_home;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        createClick();
        // Checked once here; an UpdatePro event does not change header visibility.
        if (BFYMethod.isShowAdState() && !BFYMethod.isReviewState()) {
            home_header_view.setVisibility(View.VISIBLE);
        } else {
            home_header_view.setVisibility(View.GONE);
        }
        setVip();
        createEventBus(it -> {
            if (it.getMessage() == MessageEvent.UpdatePro) {
                setVip();
            }
        });
    }

    private void createClick() {
        // Clicks that isFastClick rejects are dropped before any dialog opens.
        addClick(new int[]{R.id.home_header_view, R.id.cl_home_banner_no_vip, R.id.iv_free_up_vip_home}, v -> {
            if (isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.cl_home_banner_no_vip:
                    // The banner and header open the dialog only for non-VIP users; taps from VIP
                    // users do nothing.
                    if (!app.getVip()) {
                        DialogUtil.showStartTaskFirst((BaseActivity) requireActivity(), "011");
                    }
                    break;
                case R.id.home_header_view:
                    if (!app.getVip()) {
                        DialogUtil.showStartTaskFirst((BaseActivity) requireActivity(), "010");
                    }
                    break;
                case R.id.iv_free_up_vip_home:
                    // The upgrade button opens the dialog with no VIP check, since setVip already
                    // hides it for VIP users.
                    DialogUtil.showStartTaskFirst((BaseActivity) requireActivity(), "013");
                    break;
            }
        });
    }

    private void setVip() {
        // Runs in both branches, so the header refreshes its own VIP look before the banners are
        // swapped.
        home_header_view.set_vip();
        // Exactly one group is visible at a time: both VIP banners for VIP users, otherwise the
        // non-VIP banner and the upgrade button.
        if (app.getVip()) {
            cl_home_banner_no_vip.setVisibility(View.GONE);
            home_banner_vip_first.setVisibility(View.VISIBLE);
            home_banner_vip_second.setVisibility(View.VISIBLE);
            iv_free_up_vip_home.setVisibility(View.GONE);
        } else {
            cl_home_banner_no_vip.setVisibility(View.VISIBLE);
            home_banner_vip_first.setVisibility(View.GONE);
            home_banner_vip_second.setVisibility(View.GONE);
            iv_free_up_vip_home.setVisibility(View.VISIBLE);
        }
    }
}
