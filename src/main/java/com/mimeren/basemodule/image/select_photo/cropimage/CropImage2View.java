/*
 * Draws a bitmap behind a fixed crop box and shades everything outside the box. One finger drags
 * the image rectangle mDrawableDst. Two fingers scale it about its centre, keeping the aspect
 * ratio and staying within minZoomIn..maxZoomOut times the intrinsic size. Lifting the finger
 * animates the image back so it covers the crop box mDrawableFloat. setBitmap must run before
 * drawing. The first onDraw after it centres both rectangles, and getCropImage maps the crop box
 * back to bitmap pixels.
 */
package com.mimeren.basemodule.image.select_photo.cropimage;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CropImage2View extends View{

    /** 拖动 */
    private float oldX = 0;
    private float oldY = 0;

    /**
     * Positions of both pointers from the last multi-touch event, used as the baseline for the
     * next scale step.
     */
    private float oldx_0 = 0, oldx_1 = 0, oldy_0 = 0, oldy_1 = 0;
    /** 双指缩放状态 */
    private final int STATUS_Touch_SINGLE = 1, STATUS_TOUCH_MULTI_START = 2, STATUS_TOUCH_MULTI_TOUCHING = 3;
    private int mStatus = STATUS_Touch_SINGLE;

    protected Context mContext;
    protected BitmapDrawable mDrawable;
    protected RectangleDrawable mFloatDrawable;
    private Bitmap mBitmap;


    /** 截取图片的默认宽和高 px */
    private final int defaultCropWidth = 300, defaultCropHeight = 300;
    /** 截取图片的宽和高 px */
    private int cropWidth = defaultCropWidth, cropHeight = defaultCropHeight;

    /** 原始宽高比，调整后宽高比仍旧与原始宽高比一致 */
    protected float oriRationWH = 0;
    /** 图片大小调整的极值 */
    protected float maxZoomOut = 5, minZoomIn = 0.333333f;

    /** 图片文件矩形 */
    protected Rect mDrawableDst = new Rect();
    /** 长方形矩形 */
    protected Rect mDrawableFloat = new Rect();

    /** 是否为第一次加载截图控件 */
    protected boolean isFrist = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getPointerCount() > 1) {
            if(mStatus == STATUS_Touch_SINGLE) {
                mStatus = STATUS_TOUCH_MULTI_START;
                oldx_0 = event.getX(0);
                oldy_0 = event.getY(0);
                oldx_1 = event.getX(1);
                oldy_1 = event.getY(1);
            } else if(mStatus == STATUS_TOUCH_MULTI_START) {
                mStatus = STATUS_TOUCH_MULTI_TOUCHING;
            }
        } else {
            // Leaving a two-finger gesture resets the drag origin to the remaining finger, so the
            // image does not jump on the next move.
            if(mStatus == STATUS_TOUCH_MULTI_START || mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                oldx_0 = oldy_0 = oldx_1 = oldy_1 = 0;
                oldX = event.getX();
                oldY = event.getY();
            }
            mStatus = STATUS_Touch_SINGLE;
        }

        // getAction() is not masked here, so secondary pointer down and up events match no case.
        // The pointer-count check above handles those transitions.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if(mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                    float x_0 = event.getX(0);
                    float y_0 = event.getY(0);
                    float x_1 = event.getX(1);
                    float y_1 = event.getY(1);

                    float oldxdelta = Math.abs(oldx_1 - oldx_0);
                    float oldydelta = Math.abs(oldy_1 - oldy_0);

                    float xdelta = Math.abs(x_1 - x_0);
                    float ydelta = Math.abs(y_1 - y_0);

                    float ratio = 1f;
                    // The axis whose finger spread changed more sets the ratio. For example, if
                    // the spread goes from 200x100 to 300x110, x changed by 100 and y by 10, so
                    // the ratio is 300/200 = 1.5.
                    if(Math.abs(ydelta - oldydelta) > Math.abs(xdelta - oldxdelta)) {
                        ratio = ydelta / oldydelta;//按照长度变化百分比来扩大
                    } else {
                        ratio = xdelta / oldxdelta;//按照宽度变化百分比来扩大
                    }

                    int centerX = mDrawableDst.centerX();
                    int centerY = mDrawableDst.centerY();
                    int width = (int) (ratio * mDrawableDst.width());//变换后的宽
                    int height = (int) (width / oriRationWH);//变换后的高

                    // The scaled width is clamped. For example, with an intrinsic width of 1000
                    // and maxZoomOut 5, the width is capped at 5000 and the height is recomputed
                    // from oriRationWH.
                    float currentZoomScale = width / (float) mDrawable.getIntrinsicWidth();
                    if(currentZoomScale >= maxZoomOut) {
                        width = (int) (maxZoomOut * mDrawable.getIntrinsicWidth());
                        height = (int) (width / oriRationWH);
                    } else if(currentZoomScale <= minZoomIn) {
                        width = (int) (minZoomIn * mDrawable.getIntrinsicWidth());
                        height = (int) (width / oriRationWH);
                    }

                    // The rectangle is rebuilt around the previous centre, so zooming is anchored
                    // at the image centre, not between the fingers.
                    mDrawableDst.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);

                    invalidate();

                    // The baseline moves to the current positions, so each move scales relative to
                    // the previous move.
                    oldx_0 = x_0;
                    oldy_0 = y_0;
                    oldx_1 = x_1;
                    oldy_1 = y_1;
                } else if(mStatus == STATUS_Touch_SINGLE) {
                    // The int cast drops fractions, and because oldX and oldY are updated anyway,
                    // those fractions are not carried over to the next move.
                    final int deltaX = (int) (event.getX() - oldX);
                    final int deltaY = (int) (event.getY() - oldY);

                    oldX = event.getX();
                    oldY = event.getY();

                    if(deltaX != 0 || deltaY != 0) {
                    mDrawableDst.offset(deltaX,deltaY);
                    invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Bounds are corrected only on lift, so during a drag the image may leave the crop
                // box.
                checkBounds();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mDrawable == null)
            return;

        // A zero intrinsic side would make the ratio computed in configureBounds divide by zero.
        if(mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0) {
            return; // nothing to draw (empty bounds)
        }

        // Runs on every frame, so drags, zooms and animation steps made to mDrawableDst appear on
        // screen.
        configureBounds();

        mDrawable.draw(canvas);

        //画阴影
        canvas.save();
        // Clipping with DIFFERENCE restricts the semi-transparent fill to the area outside the
        // crop box. save and restore limit that clip to the shading step.
        canvas.clipRect(mDrawableFloat, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();

        //画边框
        mFloatDrawable.draw(canvas);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context) {
        this.mContext = context;
        try {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Forces software rendering for this view.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // onDraw and configureBounds both use this drawable for the crop border, so it is created
        // in every constructor path.
        mFloatDrawable = new RectangleDrawable(context);
    }

    /**
     * The bitmap is kept so getCropImage can read source pixels. Resetting isFrist makes the next
     * draw lay everything out again.
     */
    public void setBitmap(Bitmap bitmap,int width,int height) {
        mBitmap = bitmap;
        mDrawable = new BitmapDrawable(bitmap);
        cropWidth = width;
        cropHeight = height;
        isFrist = true;
        calculateZoomRanges();
        invalidate();
    }

    private void calculateZoomRanges() {
        if(mDrawable == null)
            return;
        // minZoomIn is the scale at which the image just covers the crop box on both axes. For
        // example, a 300x300 crop over a 600x200 image gives max(0.5, 1.5) = 1.5. maxZoomOut then
        // becomes max(3, 5) = 5.
        minZoomIn = Math.max(cropWidth / (float) mDrawable.getIntrinsicWidth(),
                cropHeight / (float) mDrawable.getIntrinsicHeight());
        maxZoomOut = Math.max(minZoomIn * 2, maxZoomOut);
    }

    public CropImage2View(Context context) {
        super(context);
        init(context);
    }

    public CropImage2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImage2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    protected void configureBounds() {
        if(isFrist) {
            oriRationWH = (float) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();

            int dwidth = mDrawable.getIntrinsicWidth();
            int dheight = mDrawable.getIntrinsicHeight();

            // The image is enlarged only when it is too small to cover the crop box, with +0.5f
            // rounding. For example, 600x200 at 1.5 becomes 900x300. Larger images start at their
            // intrinsic size.
            if(minZoomIn > 1) {
                dwidth = (int) (dwidth * minZoomIn + 0.5f);
                dheight = (int) (dwidth / oriRationWH);
            }

            // The image is centred in the view. left and top go negative when the image is larger
            // than the view.
            int left = (getWidth() - dwidth) / 2;
            int top = (getHeight() - dheight) / 2;
            mDrawableDst.set(left, top, left + dwidth, top + dheight);

            int cwidth = cropWidth;
            int cheight = cropHeight;

            // The crop box is shrunk to fit the view while keeping its aspect ratio. For example,
            // 1200x600 in a 1080-wide view becomes 1080x540.
            if(cwidth > getWidth()) {
                cwidth = getWidth();
                cheight = cropHeight * cwidth / cropWidth;
            }
            if(cheight > getHeight()) {
                cheight = getHeight();
                cwidth = cropWidth * cheight / cropHeight;
            }

            int cleft = (getWidth() - cwidth) / 2;
            int ctop = (getHeight() - cheight) / 2;
            mDrawableFloat.set(cleft, ctop, cleft + cwidth, ctop + cheight);
            isFrist = false;
        }
        mDrawable.setBounds(mDrawableDst);
        mFloatDrawable.setBounds(mDrawableFloat);
    }

    protected void checkBounds() {

        // Each image edge that leaves a gap inside the crop box is pulled to that box edge. The
        // right and bottom checks run later, so when the image is smaller than the box they win,
        // and the image aligns to the right and bottom.
        int newLeft = mDrawableDst.left;
        int newTop = mDrawableDst.top;
        boolean inVertical = false, inHorizontal = false;
        if(mDrawableDst.left > mDrawableFloat.left) {
            newLeft = mDrawableFloat.left;
            inHorizontal = true;
        }

        if(mDrawableDst.top > mDrawableFloat.top) {
            newTop = mDrawableFloat.top;
            inVertical = true;
        }

        if(mDrawableDst.left + mDrawableDst.width() < mDrawableFloat.left + mDrawableFloat.width()) {
            newLeft = mDrawableFloat.right - mDrawableDst.width();
            inHorizontal = true;
        }

        if(mDrawableDst.top + mDrawableDst.height() < mDrawableFloat.top + mDrawableFloat.height()) {
            newTop = mDrawableFloat.bottom - mDrawableDst.height();
            inVertical = true;
        }
        if(inHorizontal || inVertical) {
            offsetSmoothTo(newLeft, newTop);
        }
    }

    /**
     * Each frame moves from the current position, which was already shifted by earlier frames,
     * toward the target. The final value of 1 lands exactly on newLeft and newTop.
     */
    private void offsetSmoothTo(final int newLeft, final int newTop) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                int currentLeft = (int) (mDrawableDst.left + (newLeft - mDrawableDst.left) * scale);
                int currentTop = (int) (mDrawableDst.top + (newTop - mDrawableDst.top) * scale);
                mDrawableDst.offsetTo(currentLeft, currentTop);
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public Bitmap getCropImage() {
        // sc is bitmap pixels per drawn pixel, taken from the width alone because the aspect ratio
        // is preserved. For example, a 1000 px bitmap drawn 2000 wide gives 0.5, so a crop box 300
        // px inside the image starts at source x 150.
        float sc = mBitmap.getWidth() / (float) mDrawableDst.width();

        int cropTop = Math.round((mDrawableFloat.top - mDrawableDst.top) * sc);
        int cropLeft = Math.round((mDrawableFloat.left - mDrawableDst.left) * sc);
        int cropWidth = Math.round(mDrawableFloat.width() * sc);
        int cropHeight = Math.round(mDrawableFloat.height() * sc);
        // Output width is capped at the smaller of the view width and the requested crop width. If
        // the source region is narrower than that cap, its own size is used, so the result is
        // never enlarged. For example, a 600x600 region with a target of 300 becomes 300x300.
        int targetWidth = Math.min(getWidth(), this.cropWidth);
        int targetHeight;

        if(cropWidth >= targetWidth) {
            targetHeight = Math.round((float) targetWidth / cropWidth * cropHeight);
        } else {
            targetHeight = cropHeight;
            targetWidth = cropWidth;
        }

        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Rect src = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
        Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
        // drawBitmap scales the source region to fill the whole new ARGB_8888 bitmap.
        canvas.drawBitmap(mBitmap, src, dst, null);
        return result;
    }
}
