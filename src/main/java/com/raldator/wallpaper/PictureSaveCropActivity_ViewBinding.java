/*
 * Binds the views of PictureSaveCropActivity. The constructors find five required views by id
 * under a source view, the decor view by default, and store them in the activity's @BindView
 * fields. unbind() nulls those fields and the held activity, so the activity can no longer be
 * reached through this binding.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PictureSaveCropActivity_ViewBinding implements Unbinder {
  private PictureSaveCropActivity target;

  public PictureSaveCropActivity_ViewBinding(PictureSaveCropActivity target) {
    // The decor view must already hold the inflated layout, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public PictureSaveCropActivity_ViewBinding(PictureSaveCropActivity target, View source) {
    this.target = target;

    target.img_save = Utils.findRequiredViewAsType(source, R.id.img_save, "field 'img_save'", ImageView.class);
    target.tv_complete = Utils.findRequiredViewAsType(source, R.id.tv_complete, "field 'tv_complete'", TextView.class);
    target.tv_save_tip = Utils.findRequiredViewAsType(source, R.id.tv_save_tip, "field 'tv_save_tip'", TextView.class);
    target.ll_look = Utils.findRequiredViewAsType(source, R.id.ll_look, "field 'll_look'", LinearLayout.class);
    target.img_content = Utils.findRequiredViewAsType(source, R.id.img_content, "field 'img_content'", ImageView.class);
  }

  @Override
  public void unbind() {
    PictureSaveCropActivity target = this.target;
    // The guard makes a repeated unbind() call fail loudly rather than do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_save = null;
    target.tv_complete = null;
    target.tv_save_tip = null;
    target.ll_look = null;
    target.img_content = null;
  }
}
