/*
 * Looks up CropActivity's five bound views in a given root view, or in the window's decor view,
 * and assigns them to its fields; unbind nulls those fields again. The binding keeps its target
 * only until unbind, so unbind can succeed once.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
  private CropActivity target;

  public CropActivity_ViewBinding(CropActivity target) {
    // With no root given, the activity's decor view is searched, so this must run after the
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public CropActivity_ViewBinding(CropActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when a view is missing or has the
    // wrong type.
    target.tv_save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    target.scrollView_below = Utils.findRequiredViewAsType(source, R.id.scrollView_below, "field 'scrollView_below'", ScrollView.class);
    target.img_below = Utils.findRequiredViewAsType(source, R.id.img_below, "field 'img_below'", ImageView.class);
    target.view_mask = Utils.findRequiredView(source, R.id.view_mask, "field 'view_mask'");
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_save = null;
    target.cropImageView = null;
    target.scrollView_below = null;
    target.img_below = null;
    target.view_mask = null;
  }
}
