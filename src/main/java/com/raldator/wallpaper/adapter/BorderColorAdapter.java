/*
 * Shows a row of colour swatches from BorderColorBean entries and remembers the one tapped last. A
 * tap stores its position and rebinds every row so only that swatch is selected. It then sends a
 * broadcast, using ImageSplitterActivity's action and extra key, that carries the bean's colour.
 */
package com.raldator.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wallpaper.ImageSplitterActivity;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.bean.BorderColorBean;

import java.util.List;

/**
 * Border colour swatches; a tap marks the colour and broadcasts it to ImageSplitterActivity.
 */
public class BorderColorAdapter extends RecyclerView.Adapter<BorderColorAdapter.ViewHolder> {
    private final Context context;
    private final List<BorderColorBean> datas;
    /**
     * -1 matches no position, so no swatch starts selected.
     */
    private int selected = -1;

    public BorderColorAdapter(Context context, List<BorderColorBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_border_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BorderColorBean bean = datas.get(position);
        holder.iv_color.setImageResource(bean.res);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at tap time, since the bound position can be
            // stale once items shift.
            selected = holder.getAdapterPosition();
            // The full rebind is what clears the previously selected swatch.
            notifyDataSetChanged();
            context.sendBroadcast(new Intent(ImageSplitterActivity.BORDER_COLOR)
                    .putExtra(ImageSplitterActivity.BORDER_C, bean.color));
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_color;

        ViewHolder(View itemView) {
            super(itemView);
            iv_color = itemView.findViewById(R.id.iv_color);
        }
    }
}
