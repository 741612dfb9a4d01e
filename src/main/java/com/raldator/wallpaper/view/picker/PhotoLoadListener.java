/*
 * Receives PhotoController.getAllPhoto's result: either the shown pictures as Uris, or an error.
 */
package com.raldator.wallpaper.view.picker;

import android.net.Uri;

import java.util.ArrayList;

public interface PhotoLoadListener {
    void onLoadComplete(ArrayList<Uri> allPhoto);

    void onLoadError();
}
