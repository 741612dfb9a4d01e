/*
 * ButterKnife binding for SettingFragment. The constructor fills its four view fields from the
 * view tree, and unbind sets them back to null, so the fragment must not touch them after its view
 * is destroyed.
 */
package com.raldator.wallpaper.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        this.target = target;

        // Each lookup throws when its id is absent or the view has the wrong type, so the layout
        // must contain all four views.
        target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
        target.iv_new_update = Utils.findRequiredViewAsType(source, R.id.iv_new_update, "field 'iv_new_update'", ImageView.class);
        target.tvVersionCode = Utils.findRequiredViewAsType(source, R.id.tvVersionCode, "field 'tvVersionCode'", TextView.class);
        target.text_view_app_name = Utils.findRequiredViewAsType(source, R.id.text_view_app_name, "field 'text_view_app_name'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind fail at the check above instead of
        // nulling the fields again.
        this.target = null;

        target.iv_point = null;
        target.iv_new_update = null;
        target.tvVersionCode = null;
        target.text_view_app_name = null;
    }
}
