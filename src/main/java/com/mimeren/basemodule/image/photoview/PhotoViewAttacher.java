/*
 * Keeps three matrices: baseMatrix fits the drawable into the padded view area, suppMatrix gathers
 * the user's zoom and pan, and drawMatrix is their product, which is set on the view. All of the
 * view's touches go to onTouch, which feeds a ScaleGestureDetector (pinch, clamped to scale 1 to
 * 4) and a GestureDetector (drag, double tap, single tap, long press). Each gesture edits
 * suppMatrix and then calls applyMatrix, which shifts the image back inside the view before
 * drawing. baseMatrix is computed only in update, so update must run whenever the drawable or the
 * view size changes.
 */
package com.mimeren.basemodule.image.photoview;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom for an ImageView in MATRIX scale type. The image is first
 * fitted to the view and centred; the user's zoom and pan are applied on top of that and kept
 * inside the view. Taps are reported as photo taps (inside the image, with the position as a
 * fraction of the image) or view taps (outside it).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /**
         * x and y are fractions (0..1) of the displayed image's width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /**
         * x and y are view pixels.
         */
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scale limits are measured on suppMatrix alone, relative to the fitted image: 1 is the fitted
     * size and 4 is four times that.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * Fit-to-view transform, rebuilt only by update.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit; reset by update.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for base times supp, used both to measure the display rect and as the image
     * matrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getScale for each matrix read.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    @SuppressLint("ClickableViewAccessibility")
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3.5 with factor 1.5 the result would be 5.25, so factor
                // becomes 4 / 3.5 ≈ 1.143 and lands exactly on 4.
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers still;
                // applyMatrix then pulls the edges back in.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger movement during a pinch is left to the scale detector, so it is not
                // also applied as a pan.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles the zoom: below 2 it zooms to 2, otherwise it goes back to 1.
                // Example: scale 3 gives factor 1/3, centred on the tap.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout has passed, so a double tap never also
                // reports a single tap.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        // Example: for a rect with left 100 and width 400, a tap at x 300 gives
                        // (300 - 100) / 400 = 0.5.
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Call after the drawable or the view size changed: fits the image again and resets the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // The fit area excludes padding.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // A drawable without an intrinsic size, or a view not yet laid out, leaves baseMatrix as
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio and centres the image. Example: 1000 by 500 in a 500
            // by 500 area scales by 0.5 to 500 by 250, with 125 above and below.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Run even when nothing was fitted, so the view still gets the reset matrix.
        applyMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            // while zoomed in, a drag pans the image instead of turning a pager page
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Both detectors see every event. Returning true consumes all touches, so the view's own
        // click handling never receives them.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Reads only X because every scale here is uniform. The base fit is left out, so 1 means the
     * fitted size.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's intrinsic bounds through base then supp into view coordinates. Null when
     * there is no drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view pixels, not
        // in image pixels.
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image from being dragged away: an image smaller than the view is centred, a
     * larger one covers the view up to its edges.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Narrower than the view: centre it. Example: view 500, rect width 400 with left 30
            // gives dx = 50 - 30 = 20.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, so the next gesture starts from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        // Recomputed because the product made in getDisplayRect came before the dx and dy
        // correction.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
