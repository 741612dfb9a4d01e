// Stand-in for the outside library com.theartofdev.edmodo.cropper (Android Image Cropper): a picture
// with a crop frame that is dragged by its edges or moved whole, and cropped for real.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageView extends View {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    /** Guidelines inside the frame; none are drawn (OFF is the only choice used). */
    public enum Guidelines {
        OFF
    }

    public interface OnSetCropOverlayMovedListener {
        /** rect: the crop area in the picture's pixels. */
        void onCropOverlayMoved(Rect rect);
    }

    private Bitmap bitmap;
    /** The crop area in the picture's pixels. */
    private final RectF crop = new RectF();
    private int aspectX, aspectY;
    private OnSetCropOverlayMovedListener listener;
    private float scale, offsetX, offsetY;
    private int dragging;
    private float lastX, lastY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    /** Loads the picture off the main thread, then shows it. */
    public void setImageUriAsync(Uri uri) {
        Context context = getContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(context, uri, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                    options.inSampleSize = Math.max(2, options.inSampleSize * 2);
                }
                // The picture is shown as stored, without being turned by its EXIF orientation as
                // Android Image Cropper does when it loads a URI.
                Bitmap loaded = decode(context, uri, options);
                if (loaded != null) main.post(() -> setImageBitmap(loaded));
            } catch (Exception e) {
                Log.e("CropImageView", "Cannot load " + uri, e);
            }
        }).start();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCrop();
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setOnSetCropOverlayMovedListener(OnSetCropOverlayMovedListener listener) {
        this.listener = listener;
    }

    /** The picture's pixels inside the frame, as a new bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || bitmap.isRecycled()) return null;
        Rect r = cropRect();
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // The whole of an immutable bitmap comes back as itself; the caller may recycle the source.
        return out == bitmap ? bitmap.copy(bitmap.getConfig(), false) : out;
    }

    private Rect cropRect() {
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    /** The whole picture, or the largest centred area of the aspect ratio. */
    private void resetCrop() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                h = w * aspectY / aspectX;
                if (h > bitmap.getHeight()) {
                    h = bitmap.getHeight();
                    w = h * aspectX / aspectY;
                }
            }
            float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
            crop.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    /** The picture is fitted into the view and centred. */
    private void fit() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    private RectF frame() {
        return new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The caller may recycle the picture once it is cropped.
        if (bitmap == null || bitmap.isRecycled()) return;
        fit();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        RectF f = frame();
        float right = offsetX + bitmap.getWidth() * scale, bottom = offsetY + bitmap.getHeight() * scale;
        canvas.drawRect(offsetX, offsetY, right, f.top, dimPaint);
        canvas.drawRect(offsetX, f.bottom, right, bottom, dimPaint);
        canvas.drawRect(offsetX, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, right, f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0) return false;
        fit();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frame();
                float slop = 24 * getResources().getDisplayMetrics().density;
                dragging = 0;
                boolean alongX = x > f.left - slop && x < f.right + slop;
                boolean alongY = y > f.top - slop && y < f.bottom + slop;
                if (alongY && Math.abs(x - f.left) < slop) dragging |= LEFT;
                else if (alongY && Math.abs(x - f.right) < slop) dragging |= RIGHT;
                if (alongX && Math.abs(y - f.top) < slop) dragging |= TOP;
                else if (alongX && Math.abs(y - f.bottom) < slop) dragging |= BOTTOM;
                if (dragging == 0 && f.contains(x, y)) dragging = MOVE;
                if (dragging == 0) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) return false;
                drag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                if (listener != null) listener.onCropOverlayMoved(cropRect());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return dragging != 0;
    }

    /** Moves the dragged edges (or the whole frame) by dx, dy picture pixels, inside the picture. */
    private void drag(float dx, float dy) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (dragging == MOVE) {
            dx = Math.max(-crop.left, Math.min(bw - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(bh - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        RectF r = new RectF(crop);
        if ((dragging & LEFT) != 0) r.left = Math.max(0, r.left + dx);
        if ((dragging & RIGHT) != 0) r.right = Math.min(bw, r.right + dx);
        if ((dragging & TOP) != 0) r.top = Math.max(0, r.top + dy);
        if ((dragging & BOTTOM) != 0) r.bottom = Math.min(bh, r.bottom + dy);
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if ((dragging & (LEFT | RIGHT)) != 0) {
                float h = r.width() / ratio;
                if ((dragging & TOP) != 0) r.top = r.bottom - h;
                else if ((dragging & BOTTOM) != 0) r.bottom = r.top + h;
                else r.inset(0, (r.height() - h) / 2);
            } else {
                r.inset((r.width() - r.height() * ratio) / 2, 0);
            }
        }
        float min = Math.min(Math.min(bw, bh), 48 * getResources().getDisplayMetrics().density / scale);
        if (r.width() < min || r.height() < min || r.left < 0 || r.top < 0 || r.right > bw || r.bottom > bh) return;
        crop.set(r);
    }
}
