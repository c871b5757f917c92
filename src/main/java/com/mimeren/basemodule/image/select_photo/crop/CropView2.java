/*
 * The crop rectangle lives in bitmap pixels and belongs to the attached CropImage; this view edits
 * it in place and keeps no copy. mBaseMatrix maps bitmap pixels to view pixels, and both the drawn
 * image and the drawn frame go through it, so they stay aligned. Touches go the other way: a
 * finger movement is divided by the matrix scale, and a finger position is un-translated and then
 * divided by that scale, before either touches the rectangle. fitBase rebuilds the matrix whenever
 * the view size changes or a caller asks for a reset.
 */
package com.mimeren.basemodule.image.select_photo.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.mimeren.basemodule.utils.DensityUtil;

/**
 * Shows a bitmap fitted and centred in the view and, once a CropImage with a crop rectangle is
 * attached, that rectangle over it: outside darkened, white frame with corner marks. Dragging
 * inside the rectangle moves it, dragging near a corner resizes it; it stays square and inside
 * the image.
 */
public class CropView2 extends AppCompatImageView {

    /**
     * Set on ACTION_DOWN and kept until up or cancel, so a gesture that starts as a move never
     * turns into a resize.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

    /**
     * CENTER fit keeps the aspect ratio, so the X scale also serves as the Y scale.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle: the crop in view pixels, recomputed on every draw and on every
     * ACTION_DOWN.
     */
    private final RectF mViewRect = new RectF();
    /**
     * A corner is hit within this distance on both axes; twice this distance, in view pixels, is
     * also the smallest side a resize allows.
     */
    private final int mTouchSlop = DensityUtil.dp2px(24);
    private final int mCornerLength = DensityUtil.dp2px(16);
    private Bitmap mBitmap;
    private CropImage mCropImage;

    private int mMode = MODE_NONE;
    /** the corner held while resizing: the opposite corner stays put */
    private float mAnchorX, mAnchorY;
    private float mLastX, mLastY;

    public CropView2(Context context) {
        this(context, null);
    }

    public CropView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(DensityUtil.dp2px(1));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(DensityUtil.dp2px(3));
    }

    /**
     * Drops the bitmap and the crop.
     */
    public void clear() {
        mBitmap = null;
        mCropImage = null;
        setImageDrawable(null);
    }

    /**
     * Shows bitmap; resetBase fits it to the view again (otherwise the previous fit stays).
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetBase) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (resetBase) {
            // Before layout the view has no size, so this leaves the identity matrix;
            // onSizeChanged fits the image once the size is known.
            fitBase();
        }
    }

    /**
     * Attaches the crop whose rectangle this view shows and edits.
     */
    public void setCropImage(CropImage cropImage) {
        this.mCropImage = cropImage;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    private void fitBase() {
        mBaseMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Example: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5 and a 1000x500
            // image, moved down 250 px to centre it.
            mBaseMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mBaseMatrix);
        invalidate();
    }

    private RectF cropRect() {
        return mCropImage == null ? null : mCropImage.getCropRect();
    }

    private float scale() {
        float[] values = new float[9];
        mBaseMatrix.getValues(values);
        // Falls back to 1 so the divisions that use this value never divide by zero.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF crop = cropRect();
        if (crop == null || mBitmap == null) {
            return;
        }
        mBaseMatrix.mapRect(mViewRect, crop);
        canvas.save();
        // The clip excludes the crop rectangle, so only the area outside it is darkened with
        // semi-transparent black.
        canvas.clipRect(mViewRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();
        canvas.drawRect(mViewRect, mFramePaint);
        float l = mViewRect.left, t = mViewRect.top, r = mViewRect.right, b = mViewRect.bottom;
        float c = mCornerLength;
        // Each corner gets two strokes of mCornerLength that run from the corner along its two
        // edges.
        canvas.drawLine(l, t, l + c, t, mCornerPaint);
        canvas.drawLine(l, t, l, t + c, mCornerPaint);
        canvas.drawLine(r, t, r - c, t, mCornerPaint);
        canvas.drawLine(r, t, r, t + c, mCornerPaint);
        canvas.drawLine(l, b, l + c, b, mCornerPaint);
        canvas.drawLine(l, b, l, b - c, mCornerPaint);
        canvas.drawLine(r, b, r - c, b, mCornerPaint);
        canvas.drawLine(r, b, r, b - c, mCornerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF crop = cropRect();
        if (crop == null || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mBaseMatrix.mapRect(mViewRect, crop);
                mMode = MODE_NONE;
                // Corners are tried in the order top-left, top-right, bottom-left, bottom-right;
                // on a small crop where several are in reach, the first one in that order wins.
                float[][] corners = {{mViewRect.left, mViewRect.top}, {mViewRect.right, mViewRect.top},
                        {mViewRect.left, mViewRect.bottom}, {mViewRect.right, mViewRect.bottom}};
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(x - corners[i][0]) < mTouchSlop && Math.abs(y - corners[i][1]) < mTouchSlop) {
                        // the diagonally opposite corner, in bitmap pixels
                        float[] opposite = {(i % 2 == 0) ? crop.right : crop.left, (i < 2) ? crop.bottom : crop.top};
                        // Example: i = 1 (top-right) takes crop.left and crop.bottom, so the
                        // anchor is the bottom-left corner.
                        mAnchorX = opposite[0];
                        mAnchorY = opposite[1];
                        mMode = MODE_RESIZE;
                        break;
                    }
                }
                // A corner hit wins over a touch inside the rectangle.
                if (mMode == MODE_NONE && mViewRect.contains(x, y)) {
                    mMode = MODE_MOVE;
                }
                mLastX = x;
                mLastY = y;
                // Returning false for a touch outside the rectangle leaves the rest of that
                // gesture to other handlers.
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    // Example: at scale 0.5, a 10 px finger movement moves the rectangle 20 bitmap
                    // px.
                    moveBy((x - mLastX) / scale(), (y - mLastY) / scale(), crop);
                } else if (mMode == MODE_RESIZE) {
                    // A resize follows the finger's absolute position, not its deltas.
                    resizeTo(toBitmapX(x), toBitmapY(y), crop);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private float toBitmapX(float viewX) {
        float[] values = new float[9];
        mBaseMatrix.getValues(values);
        // Example: with a 250 px translate and scale 0.5, view y 300 maps to bitmap y 100.
        return (viewX - values[Matrix.MTRANS_X]) / scale();
    }

    private float toBitmapY(float viewY) {
        float[] values = new float[9];
        mBaseMatrix.getValues(values);
        return (viewY - values[Matrix.MTRANS_Y]) / scale();
    }

    private void moveBy(float dx, float dy, RectF crop) {
        // Each delta is limited to the distance to the bitmap edge in that direction, so the
        // rectangle stops at the edge instead of leaving the bitmap.
        dx = Math.max(-crop.left, Math.min(dx, mBitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, mBitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    /**
     * The held corner follows (x, y) while the opposite one stays; the side is the larger of
     * the two distances, limited by the image edges and by a minimum of mTouchSlop*2 view px.
     */
    private void resizeTo(float x, float y, RectF crop) {
        // The finger's side of the anchor picks the quadrant the square grows into; dragging past
        // the anchor flips it to the other side.
        float dirX = x >= mAnchorX ? 1 : -1;
        float dirY = y >= mAnchorY ? 1 : -1;
        float side = Math.max(Math.abs(x - mAnchorX), Math.abs(y - mAnchorY));
        float maxX = dirX > 0 ? mBitmap.getWidth() - mAnchorX : mAnchorX;
        float maxY = dirY > 0 ? mBitmap.getHeight() - mAnchorY : mAnchorY;
        // The minimum is capped by the room left before the image edge, so the square never leaves
        // the image. Example: 72 px slop at scale 0.5 gives 288 bitmap px, unless less room
        // remains.
        float minSide = Math.min(mTouchSlop * 2 / scale(), Math.min(maxX, maxY));
        side = Math.max(minSide, Math.min(side, Math.min(maxX, maxY)));
        // The anchor corner stays fixed, and the square grows away from it in the chosen
        // direction.
        float left = dirX > 0 ? mAnchorX : mAnchorX - side;
        float top = dirY > 0 ? mAnchorY : mAnchorY - side;
        crop.set(left, top, left + side, top + side);
    }
}
