/*
 * Lets a row ask for a drag of its own view holder to be started.
 */
package com.raldator.wallpaper.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void startDragItem(RecyclerView.ViewHolder viewHolder);
}
