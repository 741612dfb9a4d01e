/*
 * Fills LineSplicingActivity's five view fields from its layout and clears them again. Binding
 * happens in the constructors, using the window's decor view as the root unless another root is
 * given. unbind nulls every field and works once per binding, since a second call throws.
 */
package com.raldator.wallpaper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.widget.range.RangeSeekBar;

public class LineSplicingActivity_ViewBinding implements Unbinder {
  private LineSplicingActivity target;

  public LineSplicingActivity_ViewBinding(LineSplicingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, naming the field, if the id is absent under source or the view has another
   * class; all five must exist before the activity's code uses them.
   */
  public LineSplicingActivity_ViewBinding(LineSplicingActivity target, View source) {
    this.target = target;

    target.tv_save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", RangeSeekBar.class);
    target.ll_sort = Utils.findRequiredViewAsType(source, R.id.ll_sort, "field 'll_sort'", LinearLayout.class);
    target.rl_height = Utils.findRequiredViewAsType(source, R.id.rl_height, "field 'rl_height'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LineSplicingActivity target = this.target;
    // The target is cleared before the fields so that any second unbind fails here instead of
    // silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_save = null;
    target.recyclerView = null;
    target.seekBar = null;
    target.ll_sort = null;
    target.rl_height = null;
  }
}
