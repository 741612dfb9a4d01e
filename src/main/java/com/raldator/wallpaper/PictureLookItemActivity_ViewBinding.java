/*
 * Binds the views of PictureLookItemActivity by id. The constructors look up four required views
 * under a source view and assign them to the activity's fields; the one-argument form uses the
 * window's decor view as the source. unbind() clears those fields and drops the activity
 * reference.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.widget.picker.PreviewViewPager;

public class PictureLookItemActivity_ViewBinding implements Unbinder {
  private PictureLookItemActivity target;

  /**
   * Uses the decor view as the search root, so it can run only after the activity's content view
   * is set.
   */
  public PictureLookItemActivity_ViewBinding(PictureLookItemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PictureLookItemActivity_ViewBinding(PictureLookItemActivity target, View source) {
    this.target = target;

    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", RelativeLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerView'", FrameLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", PreviewViewPager.class);
  }

  @Override
  public void unbind() {
    PictureLookItemActivity target = this.target;
    // A second unbind() call, or any call after the first, finds target already null and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationView = null;
    target.tv_title = null;
    target.containerView = null;
    target.viewPager = null;
  }
}
