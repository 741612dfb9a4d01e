/*
 * Lays out local picture files for a vertical splice, either as a preview in which each later
 * picture contributes only its bottom slice, or as a compact list for reordering. setRatio and
 * setSort only store values, so the owner must refresh the adapter to apply them. moveItem
 * reorders the list and animates the change. A touch on a row's handle asks the StartDragListener
 * to begin dragging that holder.
 */
package com.raldator.wallpaper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.bean.LineSplicingBean;
import com.raldator.wallpaper.callback.StartDragListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The pictures to splice: the first one whole, then the bottom strip (ratio) of each next one;
 * in sort mode each is a row with a drag handle.
 */
public class LineSplicingAdapter extends RecyclerView.Adapter<LineSplicingAdapter.Holder> {
    private final Context context;
    private final List<LineSplicingBean> datas;
    /**
     * Fraction of each later picture's height that is kept; it stays 0 until setRatio is called,
     * which collapses those rows.
     */
    private float ratio;
    private boolean sort;
    private StartDragListener dragListener;

    public LineSplicingAdapter(Context context, List<LineSplicingBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public boolean isSort() {
        return sort;
    }

    public void setDraglistener(StartDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Swaps the two entries; for neighbouring positions this equals the one-step move that
     * notifyItemMoved reports.
     */
    public void moveItem(int from, int to) {
        Collections.swap(datas, from, to);
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_line_splicing, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LineSplicingBean bean = datas.get(position);
        // Both layout params are edited in place and set back on every bind, because a recycled
        // holder may come from the other mode or from a picture of another size.
        ViewGroup.LayoutParams frame = holder.fl_content.getLayoutParams();
        FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) holder.iv_image.getLayoutParams();
        if (sort) {
            frame.height = SizeUtils.dp2px(100);
            image.width = ViewGroup.LayoutParams.MATCH_PARENT;
            image.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // the frame clips the picture to its bottom strip
            frame.height = position == 0 ? bean.height : (int) (bean.height * ratio);
            image.width = bean.width;
            image.height = bean.height;
            image.gravity = Gravity.BOTTOM;
            holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        holder.fl_content.setLayoutParams(frame);
        holder.iv_image.setLayoutParams(image);
        // Loaded from the bean's file path, not from a Uri.
        Glide.with(context).load(new File(bean.path)).into(holder.iv_image);
        holder.iv_drag.setVisibility(sort ? View.VISIBLE : View.GONE);
        // Starts a drag as soon as the finger touches the handle; returning false lets the touch
        // continue to other handlers. A hidden handle receives no touches.
        holder.iv_drag.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                dragListener.startDragItem(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout fl_content;
        final ImageView iv_image;
        final ImageView iv_drag;

        Holder(View itemView) {
            super(itemView);
            fl_content = itemView.findViewById(R.id.fl_content);
            iv_image = itemView.findViewById(R.id.iv_image);
            iv_drag = itemView.findViewById(R.id.iv_drag);
        }
    }
}
