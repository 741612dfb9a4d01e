/*
 * Loads a category's ranked pictures into cells, building each URL from the shared server address,
 * a fixed folder, the category title and a one-based number. The cells have no click handling
 * here.
 */
package com.raldator.wallpaper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.RankingActivity;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;

/**
 * The ranked pictures of one category, named as RankingActivity names them. Non-VIP users get
 * the first five; from the fifth on RankingActivity shows the upgrade prompt.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {
    private static final String addr = "分类/";
    private final BaseActivity activity;
    private final String title;

    public RankingAdapter(BaseActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position 0 of title t loads server + addr + t + "/1.jpg".
        Glide.with(activity).load(RankingActivity.server + addr + title + "/" + (position + 1) + ".jpg").centerCrop().into(holder.iv_image);
    }

    @Override
    public int getItemCount() {
        // Re-read on every call, so the count reflects VIP state whenever the list is refreshed.
        return app.getVip() ? 10 : 5;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_image;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
