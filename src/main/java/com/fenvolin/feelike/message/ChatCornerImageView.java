/*
 * Draws its image clipped to a circle or a rounded rectangle, with an optional stroked border, by
 * painting through a BitmapShader. Shape, corner radii and border come from the
 * RongCornerImageView attributes read in the constructor. onMeasure squares the view in circle
 * mode, and onSizeChanged builds the bounding rectangle and the per-corner path. onDraw rebuilds
 * the shader from the current drawable on every draw, then fills and strokes the shape. Only the
 * type and the uniform corner radius go through instance-state save and restore.
 */
package com.fenvolin.feelike.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvolin.feelike.R;

public class ChatCornerImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    private static final int BORDER_RADIUS_DEFAULT = 10;
    private int mType;
    /**
     * Circle radius in pixels, set only by onMeasure in circle mode.
     */
    private int mRadius;
    /**
     * Uniform corner radius in pixels. drawRoundRect uses it, and the custom path falls back to it
     * when all four custom radii are zero.
     */
    private int mCornerRadius;
    /**
     * Side of the squared view in circle mode; setUpShader also uses it to scale the bitmap.
     */
    private int mWidth;
    private Paint mBitmapPaint;
    private Matrix mMatrix;
    private BitmapShader mBitmapShader;
    private RectF mRoundRect;
    private boolean mIsCustomRadius;
    private int mRightBottomCornerRadius;
    private int mLeftBottomCornerRadius;
    private int mRightTopCornerRadius;
    private boolean mShowBorder;
    @ColorInt
    private int mBorderColor;
    private int mBorderWidth;
    private Paint mBorderPaint;
    private static final String STATE_INSTANCE = "state_instance";
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_BORDER_RADIUS = "state_border_radius";
    private int mLeftTopCornerRadius;
    /**
     * Non-null only when custom corners are enabled; setRoundPath and onDraw depend on that.
     */
    Path mRoundPath;

    public ChatCornerImageView(Context context) {
        this(context, null);
    }

    public ChatCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RongCornerImageView);

        // Defaults to 10dp converted to pixels, which is 20px at density 2.0.
        mCornerRadius = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_cornerRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));

        //特殊的圆角半径
        mIsCustomRadius = ta.getBoolean(R.styleable.RongCornerImageView_custom_corner, false);
        if (mIsCustomRadius) {
            mLeftTopCornerRadius = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_leftTopCorner,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
            mLeftBottomCornerRadius = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_leftBottomCorner,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
            mRightTopCornerRadius = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_rightTopCorner,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
            mRightBottomCornerRadius = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_rightBottomCorner,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));

            mRoundPath = new Path();
        }

        mType = ta.getInt(R.styleable.RongCornerImageView_corner_type, TYPE_CIRCLE);

        mShowBorder = ta.getBoolean(R.styleable.RongCornerImageView_show_border, false);
        if (mShowBorder) {
            // The default border width is 3 raw pixels, not dp, because getDimensionPixelOffset
            // takes its default value in pixels.
            mBorderWidth = ta.getDimensionPixelOffset(R.styleable.RongCornerImageView_border_width, 3);
            mBorderColor = ta.getColor(R.styleable.RongCornerImageView_border_color, Color.parseColor("#ff0071"));
            // The border paint exists only when show_border is set; onDraw and setBorderColor
            // check mShowBorder before using it.
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            initPaint();
        }

        ta.recycle();

        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void initPaint() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mType == TYPE_CIRCLE) {
            // Uses the smaller side and forces a square: a 300x200 view measures 200x200 with a
            // radius of 100.
            mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = mWidth / 2;
            setMeasuredDimension(mWidth, mWidth);
        }
    }

    private void setUpShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bmp = drawableToBitmap(drawable);

        mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // Circle mode scales the bitmap's shorter side to the view side. A 400x300 bitmap in a
        // 200px view gets 200/300, about 0.67, which gives roughly 267x200.
        if (mType == TYPE_CIRCLE) {
            int bSize = Math.min(bmp.getWidth(), bmp.getHeight());
            scale = mWidth * 1.0f / bSize;
        } else if (mType == TYPE_ROUND) {
            // Round mode scales the bitmap to cover the view. A 150x200 bitmap in a 300x200 view
            // gets max(2.0, 1.0) = 2.0, which gives 300x400; the shape clips everything outside
            // the view.
            if (bmp.getWidth() != getWidth() || bmp.getHeight() != getHeight()) {
                scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
            }
        }
        // The matrix holds only a scale and no translation, so the scaled bitmap is anchored at
        // the top-left corner. CLAMP repeats the edge pixels wherever the bitmap falls short.
        mMatrix.setScale(scale, scale);

        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(mBitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no drawable, nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        // Rebuilt on every draw, so a new drawable or a new size takes effect without extra hooks.
        setUpShader();

        if (mType == TYPE_ROUND) {
            if (mIsCustomRadius) {
                canvas.drawPath(mRoundPath, mBitmapPaint);
            } else {
                canvas.drawRoundRect(mRoundRect, mCornerRadius, mCornerRadius, mBitmapPaint);
            }
        } else {
            canvas.drawCircle(mRadius, mRadius, mRadius, mBitmapPaint);
        }

        if (mShowBorder) {
            if (mType == TYPE_ROUND) {
                if (mIsCustomRadius) {
                    canvas.drawPath(mRoundPath, mBorderPaint);
                } else {
                    canvas.drawRoundRect(mRoundRect, mCornerRadius, mCornerRadius, mBorderPaint);
                }
            } else {
                // The stroke is centered on the circle, so shrinking the radius by half the width
                // keeps it inside the view. With radius 50 and width 4, the circle is drawn at 48
                // and the stroke covers 46 to 50.
                canvas.drawCircle(mRadius, mRadius, mRadius - mBorderWidth * 0.5f, mBorderPaint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangle spans the whole view and feeds both drawRoundRect and the custom path, so
        // the path must be rebuilt on every size change.
        mRoundRect = new RectF(0, 0, w, h);
        setRoundPath();

    }

    private void setRoundPath() {
        //只有自定义圆角时才会创建path
        if (mRoundPath == null) {
            return;
        }
        mRoundPath.reset();
        //设置path路径
        if (mLeftTopCornerRadius == 0
                && mLeftBottomCornerRadius == 0
                && mRightTopCornerRadius == 0
                && mRightBottomCornerRadius == 0) {
            mRoundPath.addRoundRect(mRoundRect, new float[]{mCornerRadius, mCornerRadius,
                    mCornerRadius, mCornerRadius,
                    mCornerRadius, mCornerRadius,
                    mCornerRadius, mCornerRadius}, Path.Direction.CW);
        } else {
            // The radii array runs clockwise from the top-left: left-top, right-top, right-bottom,
            // left-bottom, each given as an x and y pair.
            mRoundPath.addRoundRect(mRoundRect, new float[]{mLeftTopCornerRadius, mLeftTopCornerRadius,
                    mRightTopCornerRadius, mRightTopCornerRadius,
                    mRightBottomCornerRadius, mRightBottomCornerRadius,
                    mLeftBottomCornerRadius, mLeftBottomCornerRadius}, Path.Direction.CW);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are rendered at their intrinsic size, or the view size when they have
        // none. createBitmap throws if either size is not positive.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        // The superclass state is wrapped in a Bundle, and onRestoreInstanceState unpacks it under
        // the same key, so the keys must stay matched.
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        // Only the type and the uniform radius are saved; custom corners and border settings come
        // back from the layout attributes when the view is rebuilt.
        bundle.putInt(STATE_TYPE, mType);
        bundle.putInt(STATE_BORDER_RADIUS, mCornerRadius);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));
            mType = bundle.getInt(STATE_TYPE);
            mCornerRadius = bundle.getInt(STATE_BORDER_RADIUS);
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    /**
     * 对应 attr 中的 cornerRadius
     *
     * @param cornerRadius 圆角半径，单位 dp
     */
    public void setCornerRadius(int cornerRadius) {
        // 8 becomes 24px at density 3.0; the comparison below uses the converted value.
        cornerRadius = dp2px(cornerRadius);
        if (mCornerRadius != cornerRadius) {
            this.mCornerRadius = cornerRadius;
            // Before the first onSizeChanged there is no rectangle yet; the path is built there
            // instead.
            if (mRoundRect != null) {
                setRoundPath();
            }
            invalidate();
        }
    }

    /**
     * 对应 attr 中的 type
     *
     * @param type 0 圆形， 1 圆角矩形
     */
    public void setType(int type) {
        if (mType != type) {
            mType = type;

            // Unknown values fall back to circle, so 5 becomes TYPE_CIRCLE.
            if (mType != TYPE_ROUND && mType != TYPE_CIRCLE) {
                mType = TYPE_CIRCLE;
            }

            // Requests a layout rather than just a redraw, because circle mode changes the
            // measured size in onMeasure.
            requestLayout();
        }
    }

    /**
     * 对应 attr 中的 borderColor
     *
     * @param borderColor 颜色
     */
    public void setBorderColor(@ColorInt int borderColor) {
        // Ignored while the border is off, because the border paint was never created in that
        // case.
        if (mBorderColor != borderColor && mShowBorder) {
            mBorderColor = borderColor;
            initPaint();
            invalidate();
        }
    }

    public int dp2px(int dp) {
        // The cast truncates: 10dp at density 1.5 gives 15px, and 3dp at 1.33 gives 3px (from
        // 3.99).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
