// Stand-in for the outside library com.yalantis.ucrop (uCrop): shows the picture covering a centred
// crop area of the target ratio and crops that area into the output file (no gestures).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {

    OverlayView overlay;
    private final RectF cropBounds = new RectF();
    /** Width / height of the crop area; 0 takes the picture's own. */
    private float targetAspectRatio;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in offers no rotate gesture, so there is nothing to turn off. */
    public void setRotateEnabled(boolean enabled) {
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        updateCropBounds();
    }

    /** Scales and centres the picture so that it just covers the crop area. */
    public void setImageToWrapCropBounds() {
        // The picture is always reset to the centred covering scale at once, unlike uCrop, which
        // animates there and leaves a picture that already covers the crop area where it is.
        if (bitmap == null || cropBounds.isEmpty()) return;
        float scale = Math.max(cropBounds.width() / bitmap.getWidth(), cropBounds.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cropBounds.centerX() - bitmap.getWidth() * scale / 2, cropBounds.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
        if (transformImageListener != null) transformImageListener.onScale(scale);
    }

    /** Writes the centred area of the target ratio to the output Uri and reports it. */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        // Crops on the calling thread and calls back before returning, unlike uCrop, which crops
        // in a background task.
        if (bitmap == null || outputUri == null) {
            callback.onCropFailure(new IllegalStateException("No picture loaded"));
            return;
        }
        float ratio = ratio();
        int width = bitmap.getWidth();
        int height = Math.round(width / ratio);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.min(bitmap.getWidth(), Math.round(height * ratio));
        }
        int x = (bitmap.getWidth() - width) / 2;
        int y = (bitmap.getHeight() - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                : getContext().getContentResolver().openOutputStream(outputUri)) {
            if (out == null || !cropped.compress(format, quality, out)) throw new IOException("Cannot write " + outputUri);
        } catch (Exception e) {
            callback.onCropFailure(e);
            return;
        } finally {
            if (cropped != bitmap) cropped.recycle();
        }
        callback.onBitmapCropped(outputUri, x, y, width, height);
    }

    @Override
    protected void onImageLoaded() {
        updateCropBounds();
        setImageToWrapCropBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropBounds();
        setImageToWrapCropBounds();
    }

    private float ratio() {
        if (targetAspectRatio > 0 || bitmap == null) return targetAspectRatio;
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /** The largest area of the ratio centred inside the padding. */
    private void updateCropBounds() {
        float ratio = ratio();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (ratio <= 0 || width <= 0 || height <= 0) {
            cropBounds.setEmpty();
        } else {
            float w = width;
            float h = w / ratio;
            if (h > height) {
                h = height;
                w = h * ratio;
            }
            float left = getPaddingLeft() + (width - w) / 2;
            float top = getPaddingTop() + (height - h) / 2;
            cropBounds.set(left, top, left + w, top + h);
        }
        if (overlay != null) {
            overlay.cropRect.set(cropBounds);
            overlay.invalidate();
        }
    }
}
