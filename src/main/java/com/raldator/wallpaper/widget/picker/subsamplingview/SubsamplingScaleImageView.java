/*
 * ImageView drawn through one Matrix that every gesture edits; applyMatrix re-clamps the matrix
 * after each change and then sets it on the view. setImage decodes a sampled bitmap, and fitToView
 * sets the base scale, which also becomes the pinch minimum. onSizeChanged runs fitToView again,
 * so a picture decoded before layout is placed once the view has a size. Pinches go to the scale
 * detector; drags and taps go to the gesture detector only while no pinch is in progress.
 */
package com.raldator.wallpaper.widget.picker.subsamplingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture file decoded at a reduced sample size when it is too large to draw whole, and
 * lets the user pinch-zoom (up to the max scale) and drag it. Long pictures fill the width from
 * their top; others fit inside the view. A single tap is a click.
 */
public class SubsamplingScaleImageView extends ImageView {
    private static final int MAX_SIDE = 8192;
    private static final long MAX_PIXELS = 16L * 1024 * 1024;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnImageEventListener listener;
    /**
     * fitToView replaces minScale with the fit scale. maxScale is an absolute scale, not a
     * multiple of minScale.
     */
    private float minScale = 1f, maxScale = 2f;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // The scale is clamped to [minScale, max(minScale, maxScale)], so a maxScale below
                // the fit scale locks zoom at the fit. Example: at scale 1.0 with maxScale 2, a
                // factor of 1.5 gives 1.5 and a factor of 3 gives 2. The ratio is then applied
                // around the pinch focus.
                float target = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), Math.max(minScale, maxScale)));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed for GestureDetector to deliver the later
                // scroll and tap callbacks.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Decodes the file (halving the sample size until it fits the drawing limits) and shows it;
     * the listener hears of it with the file's own size. An unreadable file shows nothing.
     */
    public void setImage(ImageSource source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) return;
        int sample = 1;
        // Doubles the sample until both sides are at most MAX_SIDE and the area is at most
        // MAX_PIXELS. Example: 10000 x 3000 fails at 1; at 2 it is 5000 x 1500, 7.5M pixels, so
        // the sample is 2. Powers of two match what BitmapFactory applies anyway.
        while (width / sample > MAX_SIDE || height / sample > MAX_SIDE
                || (long) (width / sample) * (height / sample) > MAX_PIXELS) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) return;
        setImageBitmap(bitmap);
        fitToView();
        if (listener != null) listener.onImageLoaded(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private void fitToView() {
        Drawable d = getDrawable();
        float vw = getWidth(), vh = getHeight();
        if (d == null || vw <= 0 || vh <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // A picture whose height/width ratio exceeds the view's is scaled to the view width; any
        // other is scaled to fit whole. Example: a 1080 x 1920 view and a 1000 x 4000 picture give
        // scale 1.08, and applyMatrix keeps its top at 0; a 2000 x 1000 picture gives min(0.54,
        // 1.92) = 0.54, centred vertically.
        minScale = dh / dw > vh / vw ? vw / dw : Math.min(vw / dw, vh / dh);
        matrix.setScale(minScale, minScale);
        applyMatrix();
    }

    /** Keeps the picture centred where it is smaller than the view, and its edges on screen. */
    private void applyMatrix() {
        RectF r = mappedRect();
        if (r == null) return;
        float vw = getWidth(), vh = getHeight();
        matrix.postTranslate(offset(r.left, r.right, vw), offset(r.top, r.bottom, vh));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        // Per axis, a picture no larger than the view is centred, and a larger one is only pulled
        // back when an edge leaves a gap. Example: in a view 1000 wide, a picture spanning
        // 100..700 gets (1000 - 600) / 2 - 100 = 100 and moves to 200..800.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private RectF mappedRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Lets a ViewPager page only once a zoomed picture has been dragged to that edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = mappedRect();
        if (r == null) return false;
        // The 0.5 px tolerance absorbs float rounding, so a picture resting exactly on its edge
        // answers false and the pager takes the swipe.
        return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && getParent() != null) {
            // With a second finger down, the parent is told not to intercept, so a ViewPager does
            // not treat a pinch as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }
}
