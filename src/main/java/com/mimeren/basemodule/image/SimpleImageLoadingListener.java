/*
 * No-op ImageLoadingListener: every callback is empty, so callers can subclass it and override
 * only the events they need, such as completion or failure.
 */
package com.mimeren.basemodule.image;

import android.graphics.drawable.Drawable;

import com.mimeren.basemodule.image.listener.ImageLoadingListener;

/**
 * description：图片加载状态接口空实现
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingComplete(Drawable resource) {

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errDrawable) {

    }

    @Override
    public void onLoadStarted(Drawable placeDrawable) {

    }

    @Override
    public void onLoadCleared(Drawable placeDrawable) {

    }
}
