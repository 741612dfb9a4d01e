/*
 * Looks up ImageDetailActivity's three bound views (the banner, the upgrade bar and the download
 * label) in a given root view, or in the decor view by default, and stores them in its fields.
 * unbind nulls the fields and throws if called a second time, because the target is cleared on the
 * first call.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ms.banner.Banner;

public class ImageDetailActivity_ViewBinding implements Unbinder {
  private ImageDetailActivity target;

  public ImageDetailActivity_ViewBinding(ImageDetailActivity target) {
    // The decor view is searched by default, so this must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ImageDetailActivity_ViewBinding(ImageDetailActivity target, View source) {
    this.target = target;

    target.banner_view = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'banner_view'", Banner.class);
    target.cl_up_vip = Utils.findRequiredViewAsType(source, R.id.cl_up_vip, "field 'cl_up_vip'", ConstraintLayout.class);
    target.tv_download = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tv_download'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner_view = null;
    target.cl_up_vip = null;
    target.tv_download = null;
  }
}
