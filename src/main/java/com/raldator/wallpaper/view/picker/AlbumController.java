/*
 * Builds the picker's album list from PhotoController.queryPaths and shows it in a ListView.
 * onCreate must run first, because it stores the context and listener that loadAlbums uses.
 * loadAlbums groups the paths by parent folder and puts an "all" entry with a null folder at index
 * 0. It then tells the listener to reset to that entry. Tapping a row passes the AlbumBean at that
 * position to onSelect.
 */
package com.raldator.wallpaper.view.picker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.bean.AlbumBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album list of the picker: "all pictures" first, then each folder that holds pictures.
 */
public class AlbumController {

    public interface OnDirectorySelectListener {
        /** An album was tapped. */
        void onSelect(AlbumBean directory);

        /** The albums were (re)loaded: the grid shows all pictures afresh. */
        void onReset(AlbumBean directory);
    }

    private Context context;
    private OnDirectorySelectListener listener;
    /**
     * Shared by the adapter and the click handler. A list index equals an adapter position, and
     * after a load index 0 is always the "all" entry.
     */
    private final List<AlbumBean> albums = new ArrayList<>();
    private final AlbumAdapter adapter = new AlbumAdapter();

    public void onCreate(Context context, ListView listView, OnDirectorySelectListener listener) {
        this.context = context;
        this.listener = listener;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onSelect(albums.get(position)));
    }

    public void loadAlbums() {
        List<String> paths = PhotoController.queryPaths(context);
        AlbumBean all = new AlbumBean(null, context.getString(R.string.picker_all_photos));
        Map<String, AlbumBean> folders = new LinkedHashMap<>();
        // Paths arrive newest first and LinkedHashMap keeps insertion order. Folders therefore
        // appear in the order of their newest picture, and each cover is that folder's newest
        // picture. Example: a/3.jpg, b/2.jpg, a/1.jpg give album a (count 2, cover a/3.jpg), then
        // b (count 1).
        for (String path : paths) {
            String folder = new File(path).getParent();
            AlbumBean album = folders.get(folder);
            if (album == null) {
                album = new AlbumBean(folder, new File(folder).getName());
                album.coverPath = path;
                folders.put(folder, album);
            }
            album.count++;
        }
        all.count = paths.size();
        // With no pictures the "all" entry has count 0 and no cover, and the adapter then binds no
        // image for it.
        all.coverPath = paths.isEmpty() ? null : paths.get(0);
        albums.clear();
        albums.add(all);
        albums.addAll(folders.values());
        adapter.notifyDataSetChanged();
        // Called after the list is refreshed, so the listener receives the newly built "all"
        // album.
        listener.onReset(all);
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public AlbumBean getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_album, parent, false);
            AlbumBean album = getItem(position);
            ImageView cover = view.findViewById(R.id.iv_cover);
            if (album.coverPath != null) {
                SImagePicker.getPickerConfig().getImageLoader().bindImage(cover, Uri.fromFile(new File(album.coverPath)));
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(album.getDisplayName());
            ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(album.count));
            return view;
        }
    }
}
