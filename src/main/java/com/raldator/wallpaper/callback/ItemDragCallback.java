/*
 * Connects an ItemTouchHelper to LineSplicingAdapter. Drags work only while the adapter is in sort
 * mode, each move step is handed to the adapter, and swiping is turned off.
 */
package com.raldator.wallpaper.callback;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wallpaper.adapter.LineSplicingAdapter;

/**
 * Dragging a picture up or down in sort mode reorders the splicing list.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private final LineSplicingAdapter adapter;

    public ItemDragCallback(Context context, LineSplicingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Allows only vertical drag directions, and none outside sort mode. The swipe flags are
        // always 0, so onSwiped is never reached.
        return makeMovementFlags(adapter.isSort() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        // Called for each position swap as the dragged item passes a neighbour. Returning true
        // tells the helper the move was applied.
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag only in sort mode.
        return adapter.isSort();
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
