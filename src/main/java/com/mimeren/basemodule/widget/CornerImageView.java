/*
 * Draws its image clipped to a circle or a rounded rectangle, with an optional stroked border, by
 * painting through a bitmap shader rather than through ImageView's own drawing. Shape, corner
 * radius and border come from XML attributes and can be changed by setters; shape and radius are
 * kept across state save and restore. Circle mode makes the measured size square, and half that
 * side is the radius; onSizeChanged builds the rectangles used in round mode. Each draw rebuilds
 * the shader from the current drawable, scaled to cover the view.
 */
package com.mimeren.basemodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mimeren.basemodule.R;

/**==========================
 *描述：自定义 ImageView 可以图片裁剪成圆形图片 或 圆角图片 /边框
 =============================*/
public class CornerImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    private static final int BORDER_RADIUS_DEFAULT = 10;

    /**
     * TYPE_CIRCLE or TYPE_ROUND; setType maps any other value to TYPE_CIRCLE, while the XML value
     * is taken as read.
     */
    private int mType;
    //边框宽度和颜色
    private boolean mShowBorder;
    /**
     * Stroke width in pixels; 3 by default when showBorder is set in XML, otherwise 0.
     */
    private int mBorderWidth;
    @ColorInt
    private int mBorderColor;

    /**
     * 圆角弧度
     */
    private int mCornerRadius;

    private Paint mBitmapPaint;
    private Paint mBorderPaint;
    //需要绘制的区域
    private RectF mRoundRect;
    /**
     * Rectangle inset by half the border width, so the stroke, centred on its path, stays inside
     * the view.
     */
    private RectF mRoundRectBroder;

    /**
     * Half of mWidth; both are set in onMeasure only in circle mode.
     */
    private int mRadius;
    private int mWidth;

    private BitmapShader mBitmapShader;
    private Matrix mMatrix;

    public CornerImageView(Context context) {
        this(context, null);
    }

    private static final String STATE_INSTANCE = "state_instance";
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_BORDER_RADIUS = "state_border_radius";

    public CornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        // Radius in pixels; the default is 10 dp at the display density, e.g. 30 pixels at density
        // 3.
        mCornerRadius = typedArray.getDimensionPixelOffset(R.styleable.CornerImageView_imagecornerRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
        mType = typedArray.getInt(R.styleable.CornerImageView_shapeType, TYPE_CIRCLE);
        //是否显示边框
        mShowBorder = typedArray.getBoolean(R.styleable.CornerImageView_showBorder, false);
        if (mShowBorder) {
            mBorderWidth = typedArray.getDimensionPixelOffset(R.styleable.CornerImageView_borderWidth, 3);
            mBorderColor = typedArray.getColor(R.styleable.CornerImageView_borderColor, Color.parseColor("#ff0071"));
            // The border paint is styled here only when showBorder is set; otherwise it stays
            // unstyled until setShowBorder calls initPaint.
            initPaint();
        }
        typedArray.recycle();
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Needs mBorderPaint to exist, which the instance initializer below ensures, as it runs before
     * any constructor body.
     */
    private void initPaint() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStrokeJoin(Paint.Join.MITER);
    }

    {
        mMatrix = new Matrix();
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mType == TYPE_CIRCLE) {
            // Circle mode squares the view to its smaller side; e.g. 200 by 120 measures 120 by
            // 120 with radius 60.
            mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = mWidth / 2;
            setMeasuredDimension(mWidth, mWidth);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter goes on the shader paint, since onDraw never draws through ImageView's own
        // paint.
        mBitmapPaint.setColorFilter(cf);
        invalidate();
    }

    /**
     * 初始化 bitmapShader
     */
    private void setUpShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float scale = 1.0f;
        if (mType == TYPE_CIRCLE) {
            // Fits the shorter bitmap side to the diameter; e.g. a 400 by 300 bitmap in a 120
            // pixel circle scales by 0.4 to 160 by 120, drawn from the top-left.
            scale = mWidth * 1.0f / bSize;
        } else if (mType == TYPE_ROUND) {
            // Takes the larger axis ratio so the bitmap covers the view, with overflow past the
            // right or bottom edge cut off; e.g. 400 by 300 into 200 by 200 uses max(0.5, 0.667) =
            // 0.667.
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                scale = Math.max(scaleX, scaleY);
            }
        }
        mMatrix.setScale(scale, scale);
        //设置变换矩阵
        mBitmapShader.setLocalMatrix(mMatrix);
        //设置 shader
        mBitmapPaint.setShader(mBitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }
        // Rebuilt on every draw so a changed drawable or size is picked up.
        setUpShader();
        if (mType == TYPE_ROUND) {
            //绘制矩形
            canvas.drawRoundRect(mRoundRect, mCornerRadius, mCornerRadius, mBitmapPaint);
        } else {
            canvas.drawCircle(mRadius, mRadius, mRadius, mBitmapPaint);
        }
        if (mShowBorder) {
            if (mType == TYPE_ROUND) {
                canvas.drawRoundRect(mRoundRectBroder, mCornerRadius, mCornerRadius, mBorderPaint);
            } else {
                // Radius reduced by half the stroke so the centred stroke stays within the circle.
                canvas.drawCircle(mRadius, mRadius, mRadius - mBorderWidth * 0.5f, mBorderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rectangles use the border width held at this moment; a later setBorderWidth changes
        // them only after the next size change.
        mRoundRect = new RectF(0, 0, w, h);
        mRoundRectBroder = new RectF(mBorderWidth / 2.0f, mBorderWidth / 2.0f,
                w - mBorderWidth / 2.0f, h - mBorderWidth / 2.0f);
    }

    /**
     * A non-bitmap drawable is rasterised at its intrinsic size, or at the view size when it has
     * no intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Falls back to at least 1 pixel, since createBitmap rejects zero sizes, which a view
            // has before layout.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    //保存和恢复状态
    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state in a Bundle together with shape and corner radius; border
        // settings are not saved.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(STATE_TYPE, mType);
        bundle.putInt(STATE_BORDER_RADIUS, mCornerRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other state goes straight
        // to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));
            mType = bundle.getInt(STATE_TYPE);
            mCornerRadius = bundle.getInt(STATE_BORDER_RADIUS);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * 设置圆角大小
     */
    public void setCornerRadius(int cornerRadius) {
        // Takes dp, not pixels: setCornerRadius(5) stores 15 pixels at density 3, and it redraws
        // only when the pixel value changes.
        int dp2px = dp2px(cornerRadius);
        if (mCornerRadius != dp2px) {
            this.mCornerRadius = dp2px;
            invalidate();
        }
    }

    public void setType(int mType) {
        // Requests a layout, not only a redraw, because circle mode changes the measured size.
        if (this.mType != mType) {
            this.mType = mType;
            if (this.mType != TYPE_ROUND && this.mType != TYPE_CIRCLE) {
                this.mType = TYPE_CIRCLE;
            }
            requestLayout();
        }
    }

    /**
     * setShowBorder reconfigures the border paint and redraws; setBorderWidth does neither. The
     * stroke width reaches the paint only through initPaint.
     */
    public void setShowBorder(boolean mShowBorder) {
        this.mShowBorder = mShowBorder;
        initPaint();
        invalidate();
    }

    public void setBorderWidth(int mBorderWidth) {
        this.mBorderWidth = mBorderWidth;
    }

    public void setBorderColor(@ColorInt int mBorderColor) {
        // Applies only while the border is shown; otherwise the stored color is left as it was.
        if (this.mBorderColor != mBorderColor && mShowBorder) {
            this.mBorderColor = mBorderColor;
            initPaint();
            invalidate();
        }
    }

    //dp
    public int dp2px(int dpVal) {
        // The int cast rounds down, e.g. 3 dp at density 1.5 gives 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }
}
