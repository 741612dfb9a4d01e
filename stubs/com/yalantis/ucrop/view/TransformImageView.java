// Stand-in for the outside library com.yalantis.ucrop (uCrop): an image view that loads its picture
// from a Uri and reports the load to a TransformImageListener.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    /** Longest side of the loaded picture; larger ones are loaded scaled down. */
    private static final int MAX_SIDE = 2048;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    protected Uri outputUri;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** Loads the picture at inputUri; a later crop is written to outputUri. */
    public void setImageUri(Uri inputUri, Uri outputUri) {
        // Decodes on the calling thread, with no EXIF rotation, and reports to the listener before
        // returning, unlike uCrop, which loads in a background task and applies the EXIF
        // orientation.
        this.outputUri = outputUri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(inputUri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap loaded = decode(inputUri, options);
            if (loaded == null) throw new IOException("Cannot decode " + inputUri);
            bitmap = loaded;
            setImageBitmap(loaded);
            onImageLoaded();
        } catch (Exception e) {
            if (transformImageListener != null) transformImageListener.onLoadFailure(e);
            return;
        }
        if (transformImageListener != null) transformImageListener.onLoadComplete();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    protected void onImageLoaded() {
    }
}
