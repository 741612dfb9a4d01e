/*
 * Binds the eight @BindView fields of PictureLookActivity to views looked up by id under a root
 * view, and clears them again in unbind. findRequiredViewAsType throws if an id is missing or has
 * the wrong type, and the quoted field name goes into that error message. unbind nulls target
 * first, so a second call throws IllegalStateException.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.widget.picker.PreviewViewPager;

public class PictureLookActivity_ViewBinding implements Unbinder {
  private PictureLookActivity target;

  public PictureLookActivity_ViewBinding(PictureLookActivity target) {
    // The decor view spans the whole window, so any id in the activity's content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  public PictureLookActivity_ViewBinding(PictureLookActivity target, View source) {
    this.target = target;

    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", RelativeLayout.class);
    target.back_icon = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'back_icon'", ImageView.class);
    target.tv_complete = Utils.findRequiredViewAsType(source, R.id.tv_complete, "field 'tv_complete'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerView'", FrameLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", PreviewViewPager.class);
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    target.tv_save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
  }

  @Override
  public void unbind() {
    PictureLookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationView = null;
    target.back_icon = null;
    target.tv_complete = null;
    target.tv_title = null;
    target.containerView = null;
    target.viewPager = null;
    target.ll_bottom = null;
    target.tv_save = null;
  }
}
