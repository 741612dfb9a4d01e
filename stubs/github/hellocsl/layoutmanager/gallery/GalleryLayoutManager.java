// Stand-in for the outside library github.hellocsl.layoutmanager.gallery (GalleryLayoutManager):
// a horizontal gallery that centres its items, snaps to the nearest one and reports it.
package github.hellocsl.layoutmanager.gallery;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Extends LinearLayoutManager, so its methods are available here, which the library's class, a
 * plain RecyclerView.LayoutManager, does not offer.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface ItemTransformer {
        /** fraction: the item's distance from the centre in item widths (negative: left of it). */
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private ItemTransformer transformer;
    private OnItemSelectedListener listener;
    private RecyclerView recyclerView;
    private int selected = RecyclerView.NO_POSITION;
    private int pendingCentre = RecyclerView.NO_POSITION;

    public GalleryLayoutManager(int orientation) {
        // Every offset, centre and snap is measured along the width, so only a horizontal gallery
        // is centred, whereas the library also centres a vertical one.
        super(null, orientation, false);
    }

    public void setItemTransformer(ItemTransformer transformer) {
        this.transformer = transformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Lays out the list on recyclerView with the item at position in the centre. */
    public void attach(RecyclerView recyclerView, int position) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        // Room before the first and after the last item, so that they too can reach the centre.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos != 0 && pos != state.getItemCount() - 1) return;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int width = lp.width;
                if (width < 0) {
                    view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
                    width = view.getMeasuredWidth();
                }
                int edge = Math.max(0, (parent.getWidth() - width) / 2);
                if (pos == 0) outRect.left = edge;
                if (pos == state.getItemCount() - 1) outRect.right = edge;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) snap();
            }
        });
        selected = position;
        scrollToPosition(position);
    }

    /** The item at position comes to the centre and becomes the selected one. */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        pendingCentre = position;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        View view = pendingCentre == RecyclerView.NO_POSITION ? null : findViewByPosition(pendingCentre);
        if (view != null) {
            pendingCentre = RecyclerView.NO_POSITION;
            int offset = centreOf(view) - getWidth() / 2;
            recyclerView.post(() -> {
                recyclerView.scrollBy(offset, 0);
                snap();
            });
        }
        transformChildren();
    }

    private int centreOf(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    private View centreChild() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(centreOf(child) - getWidth() / 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /** Brings the item nearest the centre to it; once there, it is the selected item. */
    private void snap() {
        View child = centreChild();
        if (child == null) return;
        int offset = centreOf(child) - getWidth() / 2;
        if (offset != 0) {
            recyclerView.smoothScrollBy(offset, 0);
            return;
        }
        int position = getPosition(child);
        if (position != selected) {
            selected = position;
            if (listener != null) listener.onItemSelected(recyclerView, child, position);
        }
    }

    private void transformChildren() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            transformer.transformItem(this, child, (centreOf(child) - getWidth() / 2f) / child.getWidth());
        }
    }
}
