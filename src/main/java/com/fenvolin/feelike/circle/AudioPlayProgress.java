package com.fenvolin.feelike.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvolin.feelike.R;

/**
 * - Decription: 音频播放进度view
 */
public class AudioPlayProgress extends AppCompatImageView {
    private long maxProgress = 100;
    private long currentProgress;
    private Paint progressPaint;
    private Bitmap progressBitmap;
    private float progressPercent;
    private Rect progressRect;
    private int progressWidth;

    public AudioPlayProgress(Context context) {
        super(context);
        init();
    }

    public AudioPlayProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AudioPlayProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true); //抗锯齿
        progressBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_btn_bottom);
    }

    /**
     * 设置进度
     */
    public void setProgress(float percent) {

        // Truncated toward zero by the cast: a percent of 0.257 with maxProgress 100 gives 25.
        // Only this field is derived from maxProgress; drawing uses progressPercent.
        currentProgress = (long) (maxProgress * percent);

        progressPercent = percent;
        // The crop is the top-left part of the bitmap, scaled by the percent in width and keeping
        // its full height. For example, a 200x40 bitmap at 0.5 gives 100x40. Every constructor runs init,
        // so the bitmap is already decoded here.
        progressRect = new Rect(0, 0, (int) (progressBitmap.getWidth() * progressPercent), progressBitmap.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The destination keeps the view's full height but only the percent of its width, so the
        // crop is stretched into it. Before any setProgress call, the percent is 0 and the width
        // is 0.
        progressWidth = (int) (getWidth() * progressPercent);
        Rect rect = new Rect(0, 0, progressWidth, getHeight());
        canvas.drawBitmap(progressBitmap, progressRect, rect, progressPaint);
    }
}
