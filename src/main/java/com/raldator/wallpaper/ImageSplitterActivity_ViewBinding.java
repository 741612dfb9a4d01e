/*
 * Fills ImageSplitterActivity's four view fields from its layout and clears them again. The
 * constructors look up each view by id under a root view, which is the window's decor view by
 * default. unbind nulls the fields and can run only once, since a second call finds no target and
 * throws.
 */
package com.raldator.wallpaper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.widget.CropFrameView;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.view.UCropView;

public class ImageSplitterActivity_ViewBinding implements Unbinder {
  private ImageSplitterActivity target;

  public ImageSplitterActivity_ViewBinding(ImageSplitterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, naming the field, if the id is missing under source or the view is not of
   * the expected class.
   */
  public ImageSplitterActivity_ViewBinding(ImageSplitterActivity target, View source) {
    this.target = target;

    target.mUCropView = Utils.findRequiredViewAsType(source, R.id.ucrop, "field 'mUCropView'", UCropView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.cropFrameView = Utils.findRequiredViewAsType(source, R.id.view_crop_frame, "field 'cropFrameView'", CropFrameView.class);
  }

  @Override
  public void unbind() {
    ImageSplitterActivity target = this.target;
    // The target is cleared before the fields so that a repeat unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUCropView = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.cropFrameView = null;
  }
}
