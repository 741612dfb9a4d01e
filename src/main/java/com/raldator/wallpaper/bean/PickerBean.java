/*
 * Holds the picker's chosen pictures as Uri strings so the bean survives a JSON round trip.
 * setImageUri replaces the list with string forms, and getImageUri parses them back into a new
 * list on each call.
 */
package com.raldator.wallpaper.bean;

import android.net.Uri;

import com.raldator.wallpaper.view.picker.FileChooseInterceptor;

import java.util.ArrayList;

/**
 * What the picker hands to its preview as JSON: the pictures are kept as strings, since Gson
 * cannot rebuild a Uri, and the interceptor is not serialized.
 */
public class PickerBean {
    private final ArrayList<String> imageUri = new ArrayList<>();
    /**
     * Gson skips transient fields, so after a JSON round trip this is null.
     */
    public transient FileChooseInterceptor fileChooseInterceptor;

    public void setImageUri(ArrayList<Uri> uris) {
        imageUri.clear();
        for (Uri uri : uris) {
            imageUri.add(uri.toString());
        }
    }

    public ArrayList<Uri> getImageUri() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String s : imageUri) {
            uris.add(Uri.parse(s));
        }
        return uris;
    }
}
