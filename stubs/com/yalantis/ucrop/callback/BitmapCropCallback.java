// Stand-in for the outside library com.yalantis.ucrop (uCrop): told of the result of
// GestureCropImageView.cropAndSaveImage.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {

    /** offsetX/offsetY: the cropped area's top-left corner in the loaded picture. */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
