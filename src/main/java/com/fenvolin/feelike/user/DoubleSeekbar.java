/*
 * Both values are unrounded doubles mapped linearly onto the track between its end thumb centres.
 * A touch-down picks a thumb and calls onProgressBefore, each move clamps the touch into range and
 * reports both values through onProgressChanged, and release or cancel calls onProgressAfter.
 * setProgressLow and setProgressHigh take whole numbers and only redraw.
 */
package com.fenvolin.feelike.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range slider with a low and a high thumb over the preference filter's age range, 17 to 34.
 * Dragging a thumb reports both values; the thumbs cannot pass each other.
 */
public class DoubleSeekbar extends View {

    private static final double MIN = 17;
    private static final double MAX = 34;

    private double progressLow = MIN;
    private double progressHigh = MAX;
    /** The thumb being dragged: 0 none, 1 low, 2 high. */
    private int dragging;
    private OnSeekBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    public DoubleSeekbar(Context context) {
        this(context, null);
    }

    public DoubleSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = dp(12);
        trackHeight = dp(3);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the low thumb without notifying the listener; it stops at the high thumb.
     */
    public void setProgressLow(int progress) {
        // Example: with the high thumb at 30, setProgressLow(32) gives 30 and setProgressLow(10)
        // gives 17.
        progressLow = Math.max(MIN, Math.min(progress, progressHigh));
        invalidate();
    }

    /**
     * Moves the high thumb without notifying the listener; it stops at the low thumb.
     */
    public void setProgressHigh(int progress) {
        // Example: with the low thumb at 20, setProgressHigh(18) gives 20 and setProgressHigh(40)
        // gives 34.
        progressHigh = Math.min(MAX, Math.max(progress, progressLow));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb's diameter plus vertical padding unless the parent's spec fixes or
        // caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    /**
     * The track ends one thumb radius inside the padding, so a thumb at either end still fits in
     * the view.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toX(double progress) {
        // Example: no padding, width 300 and a 36px radius give a track from 36 to 264, so
        // progress 25.5 lands at 36 + 228 × 8.5 / 17 = 150.
        return (float) (left() + (right() - left()) * (progress - MIN) / (MAX - MIN));
    }

    private double toProgress(float x) {
        // Inverse of toX, clamped to 17–34; the divisor is kept at least 1 so a view too narrow
        // for both thumbs never divides by zero or a negative width.
        double progress = MIN + (x - left()) / Math.max(1f, right() - left()) * (MAX - MIN);
        return Math.max(MIN, Math.min(MAX, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grey track first, then the yellow span between the thumbs, then the thumbs; the high
        // thumb is drawn last and covers the low one where they meet.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#E3E3E3"));
        canvas.drawRect(left(), centerY - trackHeight / 2, right(), centerY + trackHeight / 2, paint);
        paint.setColor(Color.parseColor("#FDC62D"));
        canvas.drawRect(toX(progressLow), centerY - trackHeight / 2, toX(progressHigh), centerY + trackHeight / 2, paint);
        drawThumb(canvas, toX(progressLow), centerY);
        drawThumb(canvas, toX(progressHigh), centerY);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.parseColor("#FDC62D"));
        canvas.drawCircle(x, y, thumbRadius - 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both sit together, the side of the touch decides.
                float toLow = Math.abs(x - toX(progressLow));
                float toHigh = Math.abs(x - toX(progressHigh));
                // Example: both thumbs at x 150; a touch at 140 is 10 from each and left of them,
                // so it takes the low thumb, while one at 160 takes the high thumb, letting the
                // user pull them apart.
                if (toLow < toHigh || (toLow == toHigh && x < toX(progressLow))) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onProgressBefore();
                // The chosen thumb jumps to the touch point at once, before any move.
                move(x);
                // Returning true on down is what makes the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                move(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onProgressAfter fires once per drag, and only after a down chose a thumb.
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) listener.onProgressAfter();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float x) {
        double progress = toProgress(x);
        if (dragging == 1) {
            progressLow = Math.min(progress, progressHigh);
        } else if (dragging == 2) {
            progressHigh = Math.max(progress, progressLow);
        } else {
            // With no thumb chosen nothing changes and the listener is not called.
            return;
        }
        invalidate();
        // Both values go out on every move, even when the finger stays put and they are unchanged.
        if (listener != null) listener.onProgressChanged(this, progressLow, progressHigh);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(DoubleSeekbar seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }
}
