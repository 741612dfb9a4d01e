/*
 * Resolves and writes the files of saved works. Names are joined directly onto app's base path,
 * which must end with a separator. New pictures get random UUID names, and paths can be turned
 * into Uris through the media store.
 */
package com.raldator.wallpaper.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.raldator.wallpaper.app.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Files of the saved works: the whole pictures in app.getPath(), grid-cut pieces in its Crop folder.
 */
public class FileUtil {

    public static String getAbsolutePath(String name) {
        return app.getInstance().getPath() + name;
    }

    public static String getAbsoluteChildPath(String name) {
        // Pieces sit in the Crop subfolder of the same base path.
        return app.getInstance().getPath() + "Crop/" + name;
    }

    /** Writes the bitmap as a JPEG into the saved-works folder; null when that fails. */
    public static File saveFile(Bitmap bitmap) {
        File dir = new File(app.getInstance().getPath());
        // mkdirs returns false when the folder already exists. The result is ignored, and a folder
        // that cannot be made shows up as the write failing.
        dir.mkdirs();
        // A random UUID keeps names unique, so saving never overwrites an earlier work.
        File file = new File(dir, UUID.randomUUID().toString() + "_1.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. A failed compress returns null like an
            // IOException, and the file already created is not deleted.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The media store Uri of a file, or its file Uri when the store does not hold it. */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(mediaUri, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            // Matches on the DATA column holding the absolute path, then appends the first row's
            // _ID to the images content Uri.
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(mediaUri, cursor.getString(0));
            }
        } catch (RuntimeException ignored) {
        }
        // Also reached when the query throws or returns a null cursor.
        return Uri.fromFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Returns false both when the file is absent and when deletion fails.
        return file.exists() && file.delete();
    }
}
