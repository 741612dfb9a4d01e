/*
 * Displays picker cells for a list of file paths and keeps a selection list that it shares with
 * its creator. setPhotos rebuilds the PhotoBean wrappers and redraws. Binding loads each picture
 * through the picker's image loader and numbers the check box by the path's place in the
 * selection. A tap on the picture goes straight to the listener's preview callback; a tap on the
 * check box goes to toggle, which reports each change through onSelect or onDeselect.
 */
package com.raldator.wallpaper.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.bean.PhotoBean;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.wallpaper.widget.picker.SquareRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker grid: a tap on the picture previews it, a tap on the check mark selects it (mode 1).
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    public interface OnPhotoActionListener {
        void onSelect(String file);

        void onDeselect(String file);

        void onPreview(int position, PhotoBean item, View anchor);
    }

    private final OnPhotoActionListener listener;
    /**
     * The caller's own list, not a copy, so toggles here change it directly.
     */
    private final ArrayList<String> selected;
    private final int mode;
    private final List<PhotoBean> photos = new ArrayList<>();
    /**
     * Public, so the owner can change the limit; toggle reads it on every tap.
     */
    public int maxCount;

    public PhotoAdapter(OnPhotoActionListener listener, ArrayList<String> selected, int maxCount, int mode) {
        this.listener = listener;
        this.selected = selected;
        this.maxCount = maxCount;
        this.mode = mode;
    }

    public void setPhotos(List<String> paths) {
        photos.clear();
        for (String path : paths) {
            photos.add(new PhotoBean(path));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be a SquareRelativeLayout, otherwise this cast fails.
        return new Holder((SquareRelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PhotoBean bean = photos.get(position);
        SquareRelativeLayout cell = holder.cell;
        String path = bean.getFilePath();
        cell.setTag(path);
        SImagePicker.getPickerConfig().getImageLoader().bindImage(cell.imageView, Uri.fromFile(new File(path)));
        // Mode 2 hides the check box, leaving only the preview tap.
        cell.checkBox.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        // Shows the one-based place in selection order, or blank when the path is not selected.
        int index = selected.indexOf(path);
        cell.checkBox.setText(index < 0 ? "" : String.valueOf(index + 1));
        cell.checkBox.refresh(false);
        cell.imageView.setOnClickListener(v -> listener.onPreview(holder.getAdapterPosition(), bean, cell));
        cell.checkBox.setOnClickListener(v -> toggle(cell, path));
    }

    private void toggle(SquareRelativeLayout cell, String path) {
        if (selected.remove(path)) {
            cell.checkBox.setText("");
            cell.checkBox.refresh(false);
            listener.onDeselect(path);
        } else if (selected.size() >= maxCount) {
            ToastUtils.showShort(cell.getContext().getString(R.string.picker_max_tip, maxCount));
        } else {
            // The new entry goes last, so its number is the new size; e.g. with two already chosen
            // this one shows 3.
            selected.add(path);
            cell.checkBox.setText(String.valueOf(selected.size()));
            cell.checkBox.refresh(true);
            listener.onSelect(path);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SquareRelativeLayout cell;

        Holder(SquareRelativeLayout cell) {
            super(cell);
            this.cell = cell;
        }
    }
}
