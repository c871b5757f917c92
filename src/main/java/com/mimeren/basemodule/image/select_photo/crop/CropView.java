/*
 * Displays a photo scaled to the view's width and lets the user pan it with one finger and
 * pinch-zoom it with two, under a centered crop shape whose outside is shaded and whose outline is
 * stroked. Touch handling only updates offsetX, offsetY and scale. Each onDraw recomputes the
 * image bounds and fitWidth/fitHeight from them, and the drag clamping and the crop output both
 * read those bounds back. initImage should be called first, because onMeasure sizes the box from
 * the shape and ratio it records. clipImage only raises a flag, so the cropped bitmap reaches the
 * CropListener during the next draw pass.
 */
package com.mimeren.basemodule.image.select_photo.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
class CropView extends ImageView {

    /**
     * 图片4个边的位置
     */
    private int bitmapTop, bitmapBottom, bitmapLeft, bitmapRight;

    /**
     * 原图
     */
    private Bitmap origBitmap;

    /**
     * 缩放比率
     */
    private float scale;

    /**
     * 裁剪框的信息
     */
    private int crop_ViewWidth, crop_ViewHeight, crop_pathWidth, crop_Radius_x, crop_Radius_y, crop_FillColor, crop_pathColor, crop_shadeColor;

    /**
     * 裁剪框缩放时先记录一些数据
     */
    private float dist, lastTargetScale, outOffsetX, outOffsetY, outScale;

    /**
     * 图片显示的高宽
     */
    private int fitWidth, fitHeight;

    /**
     * 坐标的偏移值,单指按住时的移动
     */
    private float offsetX, offsetY;

    /**
     * 裁剪框的圆角
     */
    private float crop_roundRectRadius;

    /**
     * The height to width proportion of a rectangle box, from the radii given to initImage.
     */
    private float crop_Ratio;

    /**
     * 裁剪框的类型
     */
    private PathType pathType = PathType.OVAL;

    /**
     * 裁剪框路径的特效
     */
    private PathEffect pathEffect;

    /**
     * Receives the cropped bitmap; when it is null a crop request is silently consumed.
     */
    private CropListener cropListener;

    /**
     * 标识是否需要立即剪切
     */
    private boolean is_need_crop;

    /**
     * All three constructors run init, which picks up a bitmap already set as the drawable, for
     * example from layout XML.
     */
    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Equal radii select a circle and unequal ones a rectangle; for initImage(bmp, 200, 100) the
     * type is RECT and crop_Ratio is 0.5. These radii stand only until onMeasure replaces them
     * with view-sized ones that keep the same ratio.
     */
    public void initImage(Bitmap bitmap, int radiusX, int radiusY) {
        if (radiusX == radiusY) {
            pathType = PathType.OVAL;
        } else {
            pathType = PathType.RECT;
        }
        crop_Radius_x = radiusX;
        crop_Radius_y = radiusY;
        crop_Ratio = (float) radiusY / radiusX;
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageBitmap(bitmap);
        origBitmap = bitmap;
    }

    public void clipImage() {
        is_need_crop = true;
    }

    public CropListener getCropListener() {
        return cropListener;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * 初始化操作
     */
    private void init() {
        // A missing drawable or one that is not a BitmapDrawable throws here; origBitmap then
        // stays null and onDraw keeps retrying.
        try {
            origBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        } catch (Exception e) {
            origBitmap = null;
        }
        // A scale of 1 means the image is exactly as wide as the view.
        scale = 1;
        outScale = 1;

        crop_shadeColor = 0x80000000;
        crop_pathColor = Color.WHITE;

        // Rounds the corners of the stroked outline with a radius of 3 px.
        pathEffect = new CornerPathEffect(3);
        // onMeasure insets the crop radius by half this width.
        crop_pathWidth = 10;
        crop_roundRectRadius = 3;

        crop_FillColor = 0xdf222222;
    }

    /**
     * DRAG starts on the first finger, and ZOOM starts when a second finger lands more than 10 px
     * away. Lifting either of two fingers returns to NONE, so the remaining finger does not pan
     * until a new touch begins.
     */
    private CropMode crop_Mode = CropMode.NONE;
    /**
     * Where the current drag began; pan deltas are measured from here.
     */
    private PointF firstFinger = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            /** 单指滑动图片 **/
            case MotionEvent.ACTION_DOWN:
                crop_Mode = CropMode.DRAG;
                firstFinger.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                crop_Mode = CropMode.NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Releasing commits the gesture: the next drag adds to these offsets and the next
                // pinch multiplies outScale. checkScale runs first, so a pinch that shrank the
                // image below view width snaps back to width on release.
                outOffsetX = offsetX;
                outOffsetY = offsetY;
                checkScale();
                outScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (crop_Mode == CropMode.DRAG) {
                    // The new offset is the finger's travel plus the offset committed at the last
                    // release: committed 20 and a 30 px move right gives 50.
                    offsetX = event.getX() - firstFinger.x + outOffsetX;
                    offsetY = event.getY() - firstFinger.y + outOffsetY;
                    int w = crop_ViewWidth;
                    //调整X值,不能够让图片越边
                    int w1 = origBitmap != null ? origBitmap.getWidth() : 0;
                    int h1 = origBitmap != null ? origBitmap.getHeight() : 0;
                    // While the image is at least as large as the box, its center may move only by
                    // half its width minus the box radius, so no edge enters the box. For a 1080
                    // px wide image and radius 535 this is ±5. fitWidth and fitHeight come from
                    // the previous frame.
                    if (offsetX > fitWidth / 2 - crop_Radius_x) {
                        offsetX = fitWidth / 2 - crop_Radius_x;
                    } else if (offsetX < -(fitWidth / 2 - crop_Radius_x)) {
                        offsetX = -(fitWidth / 2 - crop_Radius_x);
                    }
                    //调整Y值,不能够让图片越边
                    if (offsetY > fitHeight / 2 - crop_Radius_y) {
                        offsetY = fitHeight / 2 - crop_Radius_y;
                    } else if (offsetY < -(fitHeight / 2 - crop_Radius_y)) {
                        offsetY = -(fitHeight / 2 - crop_Radius_y);
                    }

                } else if (crop_Mode == CropMode.ZOOM) {
                    float distNew = getDistance(event);
                    if (distNew > 10f) { //  两手指距离过小时不缩放，容错处理
                        // The square root damps the pinch: fingers twice as far apart as at
                        // touch-down give a factor of about 1.41, not 2.
                        float tScale = (float) Math.sqrt(distNew / dist);
                        fitScale(tScale);
                    }
                }
                break;
            /** 双指缩放图片 **/
            // 当有非主要的手指按下时
            case MotionEvent.ACTION_POINTER_DOWN:
                // POINTER_DOWN means at least two pointers are down, so getDistance can read
                // indices 0 and 1. The 10 px threshold also keeps the later division by dist away
                // from zero.
                dist = getDistance(event);
                // 如果连续两点距离大于10，则判定为多点模式
                if (dist > 10f) {
                    crop_Mode = CropMode.ZOOM;
                }
                break;

        }
        return true;
    }

    /**
     * 校验缩放值的范围
     */
    private void checkScale() {
        if (scale < 1) {
            scale = 1;
        }
    }

    /**
     * 缩放
     */
    private void fitScale(float scale) {
        // The parameter shadows the field: scale here is this gesture's factor, while this.scale
        // is the current zoom.
        if (origBitmap == null) {
            return;
        }
        // This is the image height after fitting its width to the view; a 2000x1500 bitmap in a
        // 1080 px view gives 810.
        final int bitmapHeight = (int) (((float) crop_ViewWidth / origBitmap.getWidth()) * origBitmap.getHeight());
        // Half the width gained or lost by scaling is shifted left, so zoom happens about the view
        // center. At scale 2 in a 1080 px view this adds -540.
        bitmapLeft = (int) (offsetX + 0 + (crop_ViewWidth - (crop_ViewWidth) * this.scale) / 2);
        bitmapTop = (int) (offsetY + 0 + ((crop_ViewHeight - bitmapHeight) / 2) + (bitmapHeight - bitmapHeight * this.scale) / 2);
        bitmapRight = (int) (bitmapLeft + (crop_ViewWidth) * this.scale);
        bitmapBottom = (int) (bitmapTop + bitmapHeight * this.scale);
        fitWidth = bitmapRight - bitmapLeft;
        fitHeight = bitmapBottom - bitmapTop;
        // The factor is accepted when it exceeds the previous one (zooming in), or while the
        // current image still covers the box on both axes. The zoom becomes factor × outScale, not
        // a compounded value: outScale 1.5 and factor 1.2 give 1.8.
        if (scale > lastTargetScale || fitWidth >= crop_Radius_x * 2 && fitHeight >= crop_Radius_y * 2) {
            this.scale = scale * outScale;
        }
        // Remembered for the next comparison, including the first call of the next gesture.
        lastTargetScale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        crop_ViewWidth = getMeasuredWidth();
        crop_ViewHeight = getMeasuredHeight();
        // The radius comes from the shorter side minus half the stroke, so the border stays inside
        // the view. For 1080x1920 with stroke 10 it gives 535. A rectangle box keeps the
        // proportions given to initImage and is as large as the view allows: a 2:1 box gives 535
        // by 267 there.
        if (pathType == PathType.RECT) {
            crop_Radius_x = Math.min(crop_ViewWidth / 2, (int) (crop_ViewHeight / 2 / crop_Ratio)) - crop_pathWidth / 2;
            crop_Radius_y = (int) (crop_Radius_x * crop_Ratio);
        } else if (crop_ViewWidth < crop_ViewHeight) {
            crop_Radius_x = crop_ViewWidth / 2 - crop_pathWidth / 2;
            crop_Radius_y = crop_ViewWidth / 2 - crop_pathWidth / 2;
        } else {
            crop_Radius_x = crop_ViewHeight / 2 - crop_pathWidth / 2;
            crop_Radius_y = crop_ViewHeight / 2 - crop_pathWidth / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a bitmap is available nothing is drawn; the else branch retries fetching it each
        // frame.
        if (origBitmap != null) {
            // 按控件宽度缩放后的图片高度
            final int bitmapHeight = (int) (((float) crop_ViewWidth / origBitmap.getWidth()) * origBitmap.getHeight());
            // 计算图片的上下左右
            bitmapLeft = (int) (offsetX + 0 + (crop_ViewWidth - (crop_ViewWidth) * scale) / 2);
            bitmapTop = (int) (offsetY + 0 + ((crop_ViewHeight - bitmapHeight) / 2) + (bitmapHeight - bitmapHeight * scale) / 2);
            bitmapRight = (int) (bitmapLeft + (crop_ViewWidth) * scale);
            bitmapBottom = (int) (bitmapTop + bitmapHeight * scale);
            // 图片的高宽
            fitWidth = bitmapRight - bitmapLeft;
            fitHeight = bitmapBottom - bitmapTop;
            // 绘制图片，Rect有left，top，right，boottom，4个值
            canvas.drawBitmap(origBitmap, new Rect(0, 0, origBitmap.getWidth(), origBitmap.getHeight()), new Rect(bitmapLeft, bitmapTop, bitmapRight, bitmapBottom), new Paint());

            /**
             * 裁剪部分
             */
            Path path = new Path();
            // 获取截取Rect
            Rect rect = new Rect(crop_ViewWidth / 2 - crop_Radius_x, crop_ViewHeight / 2 - crop_Radius_y,
                    crop_ViewWidth / 2 + crop_Radius_x, crop_ViewHeight / 2 + crop_Radius_y);
            if (pathType == null) {
                pathType = PathType.OVAL;
            }
            switch (pathType) {
                case OVAL:
                    path.addOval(new RectF(rect), Path.Direction.CCW);
                    break;
                case RECT:
                    path.addRect(new RectF(rect), Path.Direction.CCW);
                    break;
                case ROUNDRECT:
                    path.addRoundRect(new RectF(rect), crop_roundRectRadius, crop_roundRectRadius, Path.Direction.CCW);
                    break;
                default:
                    path.addOval(new RectF(rect), Path.Direction.CCW);
            }
            // From here on, drawing is limited to outside the box, so the shade leaves the box
            // clear and only the outer half of the stroke shows.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(crop_shadeColor);
            Paint paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setColor(crop_pathColor);
            paintBorder.setStrokeWidth(crop_pathWidth);
            paintBorder.setPathEffect(pathEffect);
            canvas.drawPath(path, paintBorder);
            // The crop runs in the draw pass so it uses the bounds just computed. The flag is
            // cleared even without a listener, so one request yields at most one bitmap.
            if (is_need_crop) {
                if (cropListener != null) {
                    cropListener.cropResultWithBitmap(getResultBitmap());
                }
                is_need_crop = false;
            }
        } else {
            try {
                origBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            } catch (Exception e) {
                origBitmap = null;
            }
        }
        // Touch handling never invalidates; this self-scheduled redraw every frame is what makes
        // pans and zooms appear.
        invalidate();
    }

    private Bitmap getResultBitmap() {
        Bitmap bgBitmap;
        // The result has the box's size in view pixels, not the source bitmap's resolution.
        bgBitmap = Bitmap.createBitmap(crop_Radius_x * 2, crop_Radius_y * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        Rect rect = new Rect(0, 0, crop_Radius_x * 2, crop_Radius_y * 2);
        // OVAL and RECT both fill the whole rectangle; only ROUNDRECT rounds the mask corners.
        switch (pathType) {
            case OVAL:
                canvas.drawRect(rect, paint);
                break;
            case RECT:
                canvas.drawRect(rect, paint);
                break;
            case ROUNDRECT:
                canvas.drawRoundRect(new RectF(rect), crop_roundRectRadius, crop_roundRectRadius, paint);
                break;
            default:
                canvas.drawOval(new RectF(rect), paint);
        }
        // SRC_IN keeps the image only where the white mask was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //得到原图的整个区域
        rect = new Rect(0, 0, origBitmap.getWidth(), origBitmap.getHeight());
        // The image's left edge relative to the box's left edge is offsetX - fitWidth/2 + radius.
        // For fitWidth 1200, radius 535 and offset 0 that is -65, so 65 px of image fall left of
        // the output.
        int canvasLeft = (int) (offsetX - (fitWidth - crop_Radius_x * 2) / 2);
        int canvasTop = (int) (offsetY - (fitHeight - crop_Radius_y * 2) / 2);
        // The radius terms cancel, so the destination is exactly fitWidth by fitHeight, as drawn
        // on screen.
        Rect canvasRect = new Rect(canvasLeft,
                canvasTop,
                canvasLeft + crop_Radius_x * 2 + (fitWidth - crop_Radius_x * 2),
                canvasTop + crop_Radius_y * 2 + (fitHeight - crop_Radius_y * 2));
        canvas.drawBitmap(origBitmap, rect, canvasRect, paint);
        return bgBitmap;
    }

    /**
     * The shown code sets only OVAL and RECT; ROUNDRECT is handled by drawing but never chosen.
     */
    enum PathType {
        RECT,       // 矩形
        ROUNDRECT,  // 圆角矩形
        OVAL,       // 圆形
    }

    enum CropMode {
        NONE,       // 空模式
        DRAG,       // 单指拖拽图片
        ZOOM        // 双指缩放图片
    }

    /**
     * 获取两指之间的距离
     */
    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
