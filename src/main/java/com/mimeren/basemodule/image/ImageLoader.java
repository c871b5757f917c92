package com.mimeren.basemodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mimeren.basemodule.image.listener.ImageLoadingListener;

/**
 * Image loading used by ImageLoaderUtil; url may be a String, a resource id, a Uri or a File.
 */
public interface ImageLoader {

    <T> void loadImage(Context context, ImageView imageView, T url);

    <T> void loadImage(Context context, ImageView imageView, T url, Integer loadingSrc, Integer errorSrc);

    /**
     * No view: the image at w x h px is handed to listener.
     */
    <T> void loadImage(Context context, T url, int w, int h, ImageLoadingListener listener);

    /**
     * Blocks until loaded; not on the main thread.
     */
    <T> Bitmap loadImageSyn(Context context, T url) throws Exception;

    <T> void loadImageTransformBlurTrans(Context context, ImageView imageView, T url, Integer loadingSrc, Integer errorSrc);

    <T> void loadImageTransformBlurTrans(Context context, ImageView imageView, T url, int blurRadius, Integer loadingSrc, Integer errorSrc);

    <T> void loadImageTransformRoundCircle(Context context, ImageView imageView, T url);

    <T> void loadImageTransformRoundedCorners(Context context, ImageView imageView, T url, int r);

    <T> void loadImageTransformRoundedCornersCenter(Context context, ImageView imageView, T url, int r);

    <T> void loadGif(Context context, ImageView imageView, T uri);

    void onLowMemory(Context context);

    void onTrimMemory(Context context, int level);
}
