/*
 * Fills a grid with numbered remote pictures under one address and opens the detail screen for the
 * tapped one. The constructor resolves the address once, and binding builds each cell's URL from
 * its position. A tap forwards that same address, the position and the type to
 * ImageDetailActivity.
 */
package com.raldator.wallpaper.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldator.wallpaper.ImageDetailActivity;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.RankingActivity;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;

/**
 * Grid cells of the pictures 1.jpg, 2.jpg, ... under addr; a tap opens ImageDetailActivity on
 * that picture. type 0 is an image list, 1 the free tab.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    private final BaseActivity activity;
    /**
     * The picture number is appended to this directly, so the address needs a trailing separator.
     */
    private final String addr;
    private final int type;

    public ImageListAdapter(BaseActivity activity, String title, String addr, int type) {
        this.activity = activity;
        // An addr without a scheme lies on the picture server RankingActivity names.
        this.addr = addr.contains("://") ? addr : RankingActivity.server + addr;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_image_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position 0 loads addr + "1.jpg" and position 4 loads addr + "5.jpg"; each picture is
        // center-cropped to its cell.
        Glide.with(activity).load(addr + (position + 1) + ".jpg").centerCrop().into(holder.iv_image);
        // The adapter position is read when tapped; mta is "012" for image lists and "013" for the
        // free tab.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, ImageDetailActivity.class)
                .putExtra("addr", addr)
                .putExtra("position", holder.getAdapterPosition())
                .putExtra("type", type)
                .putExtra("mta", type == 0 ? "012" : "013")));
    }

    /** As many as ImageDetailActivity pages: 10 for VIP, else 6 (list) or 4 (free). */
    @Override
    public int getItemCount() {
        // VIP is read on every call, so the count follows the current state whenever the list is
        // next refreshed.
        return app.getVip() ? 10 : (type == 0 ? 6 : 4);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_image;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
