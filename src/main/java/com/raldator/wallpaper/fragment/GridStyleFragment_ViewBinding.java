/*
 * ButterKnife binding for GridStyleFragment. The constructor sets its recyclerView from the
 * style_recyclerView view, and unbind sets it back to null.
 */
package com.raldator.wallpaper.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.R;

public class GridStyleFragment_ViewBinding implements Unbinder {
    private GridStyleFragment target;

    public GridStyleFragment_ViewBinding(GridStyleFragment target, View source) {
        this.target = target;

        // Throws when the id is absent or the view is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.style_recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GridStyleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind fail at the check above.
        this.target = null;

        target.recyclerView = null;
    }
}
