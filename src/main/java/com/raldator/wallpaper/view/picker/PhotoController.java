/*
 * Holds the picker grid's state: the selected paths, shared by reference with PhotoAdapter, and
 * the paths currently shown. onCreate must run first, since load, setSelectedPhoto and setMaxCount
 * all use the adapter it creates. Each load queries MediaStore again through queryPaths and
 * filters the result by album folder; AlbumController builds its list from the same query.
 */
package com.raldator.wallpaper.view.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wallpaper.adapter.PhotoAdapter;
import com.raldator.wallpaper.bean.AlbumBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the picker grid with the device's pictures (MediaStore, newest first), all or one album,
 * and keeps the selection in order.
 */
public class PhotoController {
    private Context context;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    /**
     * The same list object is given to PhotoAdapter and returned by getSelectedPhoto. It is final
     * and only refilled in place, so all holders see one selection.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Null until the first load; getAllPhoto reports an error while it is null.
     */
    private List<String> shown;

    public void onCreate(Context context, RecyclerView recyclerView, PhotoAdapter.OnPhotoActionListener listener, int maxCount, int rowCount, int mode) {
        this.context = context;
        this.recyclerView = recyclerView;
        adapter = new PhotoAdapter(listener, selected, maxCount, mode);
        recyclerView.setAdapter(adapter);
    }

    public void loadAllPhoto(Context context) {
        this.context = context;
        load(null);
    }

    /** Shows the pictures of the album (all of them for null or the "all" album). */
    public void load(AlbumBean album) {
        shown = new ArrayList<>();
        for (String path : queryPaths(context)) {
            // The "all" album has a null folder and so passes every path. Any other album matches
            // only paths whose parent string equals its folder exactly, so subfolders are left
            // out.
            if (album == null || album.folder == null || album.folder.equals(new File(path).getParent())) {
                shown.add(path);
            }
        }
        adapter.setPhotos(shown);
    }

    /** Shows another album from its top. */
    public void resetLoad(AlbumBean album) {
        load(album);
        recyclerView.scrollToPosition(0);
    }

    /** The shown pictures as file Uris, in grid order; an error before any load. */
    public void getAllPhoto(PhotoLoadListener listener) {
        if (shown == null) {
            listener.onLoadError();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : shown) {
            uris.add(Uri.fromFile(new File(path)));
        }
        listener.onLoadComplete(uris);
    }

    public ArrayList<String> getSelectedPhoto() {
        return selected;
    }

    public void setSelectedPhoto(ArrayList<String> paths) {
        // The copy is taken before clear, so passing the selected list itself keeps its entries;
        // for example, setSelectedPhoto(getSelectedPhoto()) leaves the selection intact.
        List<String> copy = paths == null ? new ArrayList<>() : new ArrayList<>(paths);
        selected.clear();
        selected.addAll(copy);
        adapter.notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        adapter.maxCount = maxCount;
    }

    /** Paths of the device's existing pictures, newest first; none when they can't be read. */
    static List<String> queryPaths(Context context) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no DATA path, or whose file is gone, are skipped, so album counts only
                // include files that exist on disk.
                if (path != null && new File(path).isFile()) paths.add(path);
            }
        } catch (SecurityException ignored) {
            // no read permission: no pictures
        }
        return paths;
    }
}
