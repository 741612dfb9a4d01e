/*
 * Custom view holding one float value in [0, max]. Every change goes through changeValue, which
 * clamps the value, snaps it to the step marks when there are any, redraws and notifies the
 * listener. Touches map an x position on the track to a value; setProgress takes the same path
 * with fromUser false. onDraw places the track using padding and thumb radius and spaces the step
 * drawables evenly along it.
 */
package com.raldator.wallpaper.widget.range;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.raldator.wallpaper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A one-thumb seek bar from 0 to max (attribute app:rsb_max, default 100) that shows its value
 * above the thumb and reports it (as left value; the right value is max). With step drawables
 * (one per step mark) the value snaps to the marks.
 */
public class RangeSeekBar extends View {
    private final float max;
    private float value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final List<Drawable> steps = new ArrayList<>();
    /**
     * With the default pattern, 42 shows as "42.0".
     */
    private DecimalFormat format = new DecimalFormat("0.0");
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f);
        a.recycle();
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        format = new DecimalFormat(pattern);
        invalidate();
    }

    /**
     * Drawables are loaded here, in list order from left to right. With fewer than two, neither
     * snapping nor step drawing happens.
     */
    public void setStepsDrawable(List<Integer> drawableIds) {
        steps.clear();
        for (int id : drawableIds) {
            steps.add(ContextCompat.getDrawable(getContext(), id));
        }
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // The listener is notified here too, with fromUser false, so it can tell a programmatic
        // change from a drag.
        changeValue(progress, false);
    }

    private void changeValue(float progress, boolean fromUser) {
        value = Math.max(0, Math.min(max, progress));
        if (steps.size() > 1) {
            float step = max / (steps.size() - 1);
            // Snap example: max 100 with 5 step drawables gives a step of 25, so 60 becomes
            // round(2.4) = 2 steps, which is 50.
            value = Math.round(value / step) * step;
        }
        invalidate();
        if (listener != null) listener.onRangeChanged(this, value, max, fromUser);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // The track stops one thumb radius inside each padding edge, so the thumb is not cut off
        // at the ends. The floor of 1 keeps the touch mapping from dividing by zero in a very
        // narrow view.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 40 dp plus padding, though resolveSize still lets the parent's spec
        // override it.
        int height = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track line sits 28 dp below the top padding, which leaves room above it for the
        // value text.
        float cy = getPaddingTop() + 28 * density;
        float left = trackLeft(), width = trackWidth();
        // Example: with track left 30, width 300 and value 25 of 100, the thumb centre is at 105.
        float x = left + width * value / max;
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(left, cy, left + width, cy, paint);
        for (int i = 0; i < steps.size() && steps.size() > 1; i++) {
            float sx = left + width * i / (steps.size() - 1);
            int r = (int) (4 * density);
            steps.get(i).setBounds((int) sx - r, (int) cy - r, (int) sx + r, (int) cy + r);
            steps.get(i).draw(canvas);
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_ff4c4c_100));
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, thumbRadius(), paint);
        paint.setColor(0xFF333333);
        canvas.drawText(format.format(value), x, cy - thumbRadius() - 4 * density, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                // The touch x becomes a fraction of the track, and changeValue clamps it. A touch
                // left of the track gives a negative value, which becomes 0.
                changeValue((event.getX() - trackLeft()) / trackWidth() * max, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
