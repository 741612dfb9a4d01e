/*
 * Binds HomeFragment's header, banner container, two VIP banners and upgrade button from the
 * inflated layout, and sets them to null on unbind.
 */
package com.raldator.wallpaper.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.view.HomeBannerView;
import com.raldator.wallpaper.view.HomeHeaderView;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view is not of the given class, so
        // binding fails outright rather than leaving a field null.
        target.home_header_view = Utils.findRequiredViewAsType(source, R.id.home_header_view, "field 'home_header_view'", HomeHeaderView.class);
        target.cl_home_banner_no_vip = Utils.findRequiredViewAsType(source, R.id.cl_home_banner_no_vip, "field 'cl_home_banner_no_vip'", ConstraintLayout.class);
        target.home_banner_vip_first = Utils.findRequiredViewAsType(source, R.id.home_banner_vip_first, "field 'home_banner_vip_first'", HomeBannerView.class);
        target.home_banner_vip_second = Utils.findRequiredViewAsType(source, R.id.home_banner_vip_second, "field 'home_banner_vip_second'", HomeBannerView.class);
        target.iv_free_up_vip_home = Utils.findRequiredViewAsType(source, R.id.iv_free_up_vip_home, "field 'iv_free_up_vip_home'", ImageView.class);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // target serves as the bound flag: it is null after the first unbind, so a second call
        // throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared in the order they were bound; the fragment must not use them after
        // this.
        target.home_header_view = null;
        target.cl_home_banner_no_vip = null;
        target.home_banner_vip_first = null;
        target.home_banner_vip_second = null;
        target.iv_free_up_vip_home = null;
    }
}
