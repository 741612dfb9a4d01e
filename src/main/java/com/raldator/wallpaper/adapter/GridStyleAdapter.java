/*
 * Lists the grid layouts a picture can be cut into and keeps one of them marked. Binding draws the
 * bean's icon and selects the row whose position equals selected. A tap moves the mark and rebinds
 * all rows. It also broadcasts the style's column and row counts, round flag and aspect ratio
 * under ImageSplitterActivity's action and keys.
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
import com.raldator.wallpaper.bean.GridStyleBean;

import java.util.List;

/**
 * Grid style icons; a tap marks the style and broadcasts it to ImageSplitterActivity.
 */
public class GridStyleAdapter extends RecyclerView.Adapter<GridStyleAdapter.ViewHolder> {
    private final Context context;
    private final List<GridStyleBean> datas;
    // The first style (3x3, round) is the screen's default.
    private int selected = 0;

    public GridStyleAdapter(Context context, List<GridStyleBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_style, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GridStyleBean bean = datas.get(position);
        holder.iv_style.setImageResource(bean.iconRes);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // The adapter position is read at tap time rather than the bind-time position, so the
            // mark stays correct after items move.
            selected = holder.getAdapterPosition();
            // Rebinding every row lets the previously marked row drop its selected state.
            notifyDataSetChanged();
            // All four values of the tapped style travel together in one broadcast.
            context.sendBroadcast(new Intent(ImageSplitterActivity.GRID_STYLE)
                    .putExtra(ImageSplitterActivity.NUM_X, bean.numX)
                    .putExtra(ImageSplitterActivity.NUM_Y, bean.numY)
                    .putExtra(ImageSplitterActivity.IS_ROUND, bean.isRound)
                    .putExtra(ImageSplitterActivity.ASPECT_RATIO, bean.aspectRatio));
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_style;

        ViewHolder(View itemView) {
            super(itemView);
            iv_style = itemView.findViewById(R.id.iv_style);
        }
    }
}
