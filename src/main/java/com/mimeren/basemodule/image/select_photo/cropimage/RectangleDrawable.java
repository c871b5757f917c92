/*
 * Draws the crop frame for an image crop view: a one-pixel white rectangle outline plus four
 * corner icons placed at fixed dp offsets inside the drawable's bounds. The constructor sets up
 * the paint and loads the icons once, and draw recomputes every position from getBounds on each
 * call. setBounds(Rect) grows the requested rectangle by half the crop line drawable's intrinsic
 * size, and draw insets by the same half, so the outline lands on the caller's rectangle. When
 * there is no crop line drawable, both margins are zero.
 */
package com.mimeren.basemodule.image.select_photo.cropimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mimeren.basemodule.R;
import com.mimeren.basemodule.utils.DensityUtil;

/**
 * 已经裁剪的图片视图样式
 */
class RectangleDrawable extends Drawable {
    private Paint mLinePaint;
    private Context mContext;
    private Drawable mResizeDrawableDiagonal_left_top;
    private Drawable mResizeDrawableDiagonal_right_top;
    private Drawable mResizeDrawableDiagonal_left_bottom;
    private Drawable mResizeDrawableDiagonal_right_bottom;
    /**
     * 裁剪边框
     */
    private Drawable mCropLineDrawable;

    public RectangleDrawable(Context mContext) {
        this.mLinePaint = new Paint();
        // setColor below replaces this whole ARGB value, including the alpha of 200, so the stroke
        // is drawn opaque white.
        this.mLinePaint.setARGB(200, 50, 50, 50);
        this.mLinePaint.setStrokeWidth(1.0F);
        this.mLinePaint.setStyle(Style.STROKE);
        this.mLinePaint.setAntiAlias(true);
        //白色线条
        this.mLinePaint.setColor(Color.WHITE);

        this.mContext = mContext;
        // This must follow the context assignment, because init reads its resources from mContext.
        init();
    }

    private void init() {
        //设置图片裁剪图标
        Resources resources = mContext.getResources();
        mResizeDrawableDiagonal_left_top = resources.getDrawable(R.mipmap.icon_crop_left_top);
        mResizeDrawableDiagonal_right_top = resources.getDrawable(R.mipmap.icon_crop_right_top);
        mResizeDrawableDiagonal_left_bottom = resources.getDrawable(R.mipmap.icon_crop_left_bottom);
        mResizeDrawableDiagonal_right_bottom = resources.getDrawable(R.mipmap.icon_crop_right_bottom);
    }

    /**
     * 绘制裁剪边框和四角图标
     *
     * @param canvas
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        int left = this.getBounds().left;
        int top = this.getBounds().top;
        int right = this.getBounds().right;
        int bottom = this.getBounds().bottom;
        // This is half the crop line drawable's size, truncated by integer division, and zero when
        // that drawable is null. It undoes the margin that setBounds(Rect) adds.
        int borderLeft = mCropLineDrawable == null ? 0 : mCropLineDrawable.getIntrinsicWidth() / 2;
        int borderTop = mCropLineDrawable == null ? 0 : mCropLineDrawable.getIntrinsicHeight() / 2;
        //绘制裁剪的矩形边框
        canvas.drawRect(new Rect(left + borderLeft, top + borderTop, right - borderLeft, bottom - borderTop), this.mLinePaint);
        //设置图片裁剪图标
        int offsetLeft = DensityUtil.dp2px(13.0F);
        int offsetRight = DensityUtil.dp2px(13.0F);
        int offsetTop = DensityUtil.dp2px(8.5f);
        int offsetBottom = DensityUtil.dp2px(8.5f);
        // These are the icon centres: for example, with bounds 0,0,200,100 and dp2px returning 26
        // and 17, the centres are (26,17), (174,17), (26,83) and (174,83).
        int centerX1 = left + offsetLeft;
        int centerX2 = right - offsetRight;
        int centerTopY = top + offsetTop;
        int centerBottomY = bottom - offsetBottom;

        // Each icon is centred by half its intrinsic size, so a 40x30 icon at centre (26,17) gets
        // bounds 6,2,46,32. An odd width such as 41 is truncated to a 40-pixel box.
        int c1x = mResizeDrawableDiagonal_left_top.getIntrinsicWidth() / 2;
        int c1y = mResizeDrawableDiagonal_left_top.getIntrinsicHeight() / 2;
        mResizeDrawableDiagonal_left_top.setBounds(centerX1 - c1x, centerTopY - c1y, centerX1 + c1x, centerTopY + c1y);
        mResizeDrawableDiagonal_left_top.draw(canvas);

        int c2x = mResizeDrawableDiagonal_right_top.getIntrinsicWidth() / 2;
        int c2y = mResizeDrawableDiagonal_right_top.getIntrinsicHeight() / 2;
        mResizeDrawableDiagonal_right_top.setBounds(centerX2 - c2x, centerTopY - c2y, centerX2 + c2x, centerTopY + c2y);
        mResizeDrawableDiagonal_right_top.draw(canvas);

        int c3x = mResizeDrawableDiagonal_left_bottom.getIntrinsicWidth() / 2;
        int c3y = mResizeDrawableDiagonal_left_bottom.getIntrinsicHeight() / 2;
        mResizeDrawableDiagonal_left_bottom.setBounds(centerX1 - c3x, centerBottomY - c3y, centerX1 + c3x, centerBottomY + c3y);
        mResizeDrawableDiagonal_left_bottom.draw(canvas);

        int c4x = mResizeDrawableDiagonal_right_bottom.getIntrinsicWidth() / 2;
        int c4y = mResizeDrawableDiagonal_right_bottom.getIntrinsicHeight() / 2;
        mResizeDrawableDiagonal_right_bottom.setBounds(centerX2 - c4x, centerBottomY - c4y, centerX2 + c4x, centerBottomY + c4y);
        mResizeDrawableDiagonal_right_bottom.draw(canvas);
    }

    /**
     * Only this Rect overload adds the margin; the inherited four-int setBounds stores the bounds
     * unchanged, so draw would then inset the outline inside them.
     */
    @Override
    public void setBounds(Rect rect) {
        int borderLeft = mCropLineDrawable == null ? 0 : mCropLineDrawable.getIntrinsicWidth() / 2;
        int borderTop = mCropLineDrawable == null ? 0 : mCropLineDrawable.getIntrinsicHeight() / 2;
        super.setBounds(new Rect(rect.left - borderLeft, rect.top - borderTop, rect.right + borderLeft, rect.bottom + borderTop));
    }

    /**
     * Alpha and colour filters are ignored here; the paint and the icons keep their own settings.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
