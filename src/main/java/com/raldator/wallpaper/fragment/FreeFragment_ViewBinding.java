/*
 * Binds FreeFragment's grid, upgrade button and play view from the inflated layout by id, and sets
 * them to null on unbind.
 */
package com.raldator.wallpaper.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.view.FreePlayView;

public class FreeFragment_ViewBinding implements Unbinder {
    private FreeFragment target;

    public FreeFragment_ViewBinding(FreeFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so all three
        // views must exist in the layout for binding to succeed.
        target.rv_free_img = Utils.findRequiredViewAsType(source, R.id.rv_free_img, "field 'rv_free_img'", RecyclerView.class);
        target.iv_free_up_vip = Utils.findRequiredViewAsType(source, R.id.iv_free_up_vip, "field 'iv_free_up_vip'", ImageView.class);
        target.free_play_view = Utils.findRequiredViewAsType(source, R.id.free_play_view, "field 'free_play_view'", FreePlayView.class);
    }

    @Override
    public void unbind() {
        FreeFragment target = this.target;
        // Only the first unbind succeeds; later calls find target already null and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_free_img = null;
        target.iv_free_up_vip = null;
        target.free_play_view = null;
    }
}
