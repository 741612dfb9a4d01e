/*
 * Binds the six views RankingActivity reads from its layout to that activity's fields through
 * ButterKnife, and clears them again on unbind. The one-argument constructor looks each view up
 * under the window's decor view. unbind may run only once.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RankingActivity_ViewBinding implements Unbinder {
    private RankingActivity target;

    public RankingActivity_ViewBinding(RankingActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public RankingActivity_ViewBinding(RankingActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, so a layout
        // lacking any of these ids fails here, at bind time.
        target.rv_img = Utils.findRequiredViewAsType(source, R.id.rv_img, "field 'rv_img'", RecyclerView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_position = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tv_position'", TextView.class);
        target.tv_up_vip = Utils.findRequiredViewAsType(source, R.id.tv_up_vip, "field 'tv_up_vip'", TextView.class);
        target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
        target.tv_download = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tv_download'", TextView.class);
    }

    @Override
    public void unbind() {
        RankingActivity target = this.target;
        // A second unbind throws instead of doing nothing. The target is cleared before the
        // fields, so any later call sees the null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_img = null;
        target.tv_title = null;
        target.tv_position = null;
        target.tv_up_vip = null;
        target.iv_image = null;
        target.tv_download = null;
    }
}
