/*
 * Binds the views of ImageListActivity by finding tv_title and rv_img by id in a source view and
 * assigning them to the activity's fields. unbind clears both fields and drops the target, so a
 * second unbind throws IllegalStateException.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImageListActivity_ViewBinding implements Unbinder {
  private ImageListActivity target;

  public ImageListActivity_ViewBinding(ImageListActivity target) {
    // Uses the window's decor view as the source, so the layout must already be set for the
    // lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  public ImageListActivity_ViewBinding(ImageListActivity target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rv_img = Utils.findRequiredViewAsType(source, R.id.rv_img, "field 'rv_img'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.rv_img = null;
  }
}
