/*
 * Wraps a Bitmap in a Binder so that it travels by reference inside one process. The receiver gets
 * the same Bitmap object back through getBitmap.
 */
package com.raldator.wallpaper.binder;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * Carries a Bitmap through a Bundle (putBinder) within the process, so a picture too big for an
 * intent extra reaches the next screen.
 */
public class ImageBinder extends Binder {
    private final Bitmap bitmap;

    public ImageBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
