/*
 * Callbacks for a view-less load. GlideFactory's CustomTarget calls them and always passes null as
 * onLoadFailed's exception.
 */
package com.mimeren.basemodule.image.listener;

import android.graphics.drawable.Drawable;

/**
 * 图片加载状态
 */
public interface ImageLoadingListener {

    void onLoadingComplete(Drawable resource);

    void onLoadFailed(Exception e, Drawable errDrawable);

    void onLoadStarted(Drawable placeDrawable);

    void onLoadCleared(Drawable placeDrawable);
}
