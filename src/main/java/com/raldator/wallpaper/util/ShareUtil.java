/*
 * Builds one share intent for a saved work. The main picture is always included, and for a grid
 * cut each comma-separated piece is added too. All are turned into content Uris through the app's
 * FileProvider and granted read access for the receiving app.
 */
package com.raldator.wallpaper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.bean.PhotoRealmBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares saved works through the system share sheet.
 */
public class ShareUtil {

    /** The work's picture and, for a grid cut (type 2), its pieces. */
    public static void shareMultiplePicture(Activity activity, PhotoRealmBean bean) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uriOf(activity, FileUtil.getAbsolutePath(bean.realmGet$url())));
        // Only grid cuts with a non-empty piece list add pieces, and the split keeps the stored
        // order.
        if (bean.realmGet$createType() == RealmPhotoUtil.CROP_TYPE && !TextUtils.isEmpty(bean.realmGet$urls())) {
            for (String url : bean.realmGet$urls().split(",")) {
                uris.add(uriOf(activity, FileUtil.getAbsoluteChildPath(url)));
            }
        }
        // A single Uri goes out as ACTION_SEND with one stream extra; several go out as
        // ACTION_SEND_MULTIPLE with a list, the pairing receivers expect.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the chosen app read the content Uris without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
    }

    private static Uri uriOf(Activity activity, String path) {
        // The authority is the package name plus .fileprovider, which must match the provider
        // declared for the app. A path outside the provider's configured folders makes
        // getUriForFile throw.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }
}
