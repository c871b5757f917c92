// Stand-in for GifView: a View that plays the GIF named by app:gif (or setGifResource) with android.graphics.Movie; play() and pause() start and stop it.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.album.R;

public class GifView extends View {
    private Movie movie;
    private boolean playing = true;
    /** Position in the GIF, in ms, when it was last paused. */
    private int pausedTime;
    /** Clock time matching position 0 while playing. */
    private long startTime;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie draws on software canvases only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, 0);
        int resId = a.getResourceId(R.styleable.GifView_gif, 0);
        a.recycle();
        if (resId != 0) {
            setGifResource(resId);
        }
    }

    public void setGifResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        startTime = SystemClock.uptimeMillis();
        pausedTime = 0;
        requestLayout();
        invalidate();
    }

    public void play() {
        if (!playing) {
            playing = true;
            startTime = SystemClock.uptimeMillis() - pausedTime;
            invalidate();
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            pausedTime = position();
            invalidate();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private int position() {
        int duration = movie == null ? 0 : movie.duration();
        if (duration <= 0) {
            return 0;
        }
        return (int) ((SystemClock.uptimeMillis() - startTime) % duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        movie.setTime(playing ? position() : pausedTime);
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availW / movie.width(), availH / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (availW - movie.width() * scale) / 2,
                getPaddingTop() + (availH - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
