/*
 * Facade that forwards every image request to one static ImageLoader, by default a
 * GlideImageLoader created by the first with() call. Each method reads the static field at call
 * time, so initialize swaps the loader for all later calls. If initialize runs before with(), the
 * custom loader is kept and no Glide loader is created. The methods only choose an overload and
 * pass the arguments through.
 */
package com.mimeren.basemodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.Target;
import com.mimeren.basemodule.image.glide.GlideImageLoader;
import com.mimeren.basemodule.image.listener.ImageLoadingListener;

public class ImageLoaderUtil {
    /**
     * volatile so the double-checked creation in with() hands other threads a fully built
     * instance.
     */
    private static volatile ImageLoaderUtil mInstance;
    private static ImageLoader mImageLoader;

    public static ImageLoaderUtil with() {
        if (mInstance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    private ImageLoaderUtil() {
        // Keeps any loader set earlier through initialize.
        if (mImageLoader == null) {
            mImageLoader = new GlideImageLoader();
        }
    }

    public static void initialize(ImageLoader imageLoader) {
        // Not synchronized with with(); after a null is passed, every later call throws
        // NullPointerException.
        mImageLoader = imageLoader;
    }

    /**
     * 高斯模糊
     *
     * @param context
     * @param dstView
     * @param url
     * @param radius
     * @param sampling
     */
    public void loadImageTransformBlurTrans(Context context, ImageView dstView, String url, Integer radius, Integer sampling) {
        // radius and sampling are boxed Integers passed through unchanged, so the loader decides
        // how a null is treated.
        mImageLoader.loadImageTransformBlurTrans(context, dstView, url, radius, sampling);
    }

    /**
     * 高斯模糊
     * @param context
     * @param dstView
     * @param url
     * @param radius
     * @param sampling
     * @param blurResourceId 用何资源图片作为模糊蒙版
     */
    public void loadImageTransformBlurTrans(Context context, ImageView dstView, String url, Integer radius, Integer sampling, Integer blurResourceId) {
        mImageLoader.loadImageTransformBlurTrans(context, dstView, url, radius, sampling, blurResourceId);
    }

    public void loadImageTransformBlurTrans(Context context, ImageView dstView, int resourceId, Integer radius, Integer sampling) {
        // Same blur request, but the source is a local resource id instead of a URL.
        mImageLoader.loadImageTransformBlurTrans(context, dstView, resourceId, radius, sampling);
    }

    /**
     * 圆形图片
     *
     * @param context
     * @param dstView
     * @param url
     */
    public void loadImageTransformRoundCircle(Context context, ImageView dstView, String url) {
        mImageLoader.loadImageTransformRoundCircle(context, dstView, url);
    }

    /**
     * 圆角图片
     *
     * @param context
     * @param dstView
     * @param url
     * @param radius
     */
    public void loadImageTransformRoundedCorners(Context context, ImageView dstView, String url, int radius) {
        // radius is passed as given; the loader interprets its unit.
        mImageLoader.loadImageTransformRoundedCorners(context, dstView, url, radius);
    }

    /**
     * 居中裁剪 圆角图片
     *
     * @param context
     * @param dstView
     * @param url
     * @param radius
     */
    public void loadImageTransformRoundedCornersCenter(Context context, ImageView dstView, String url, int radius) {
        mImageLoader.loadImageTransformRoundedCornersCenter(context, dstView, url, radius);
    }

    /**
     * 加载图片
     * @param context
     * @param dstView
     * @param url
     */
    public void loadImage(Context context, ImageView dstView, String url) {
        mImageLoader.loadImage(context, dstView, url);
    }

    public void loadImage(Context context, ImageView dstView, Integer resId) {
        mImageLoader.loadImage(context, dstView, resId);
    }

    /**
     * 加载图片，调整
     * @param context
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @param listener
     */
    public void loadImage(@NonNull Context context, @NonNull String url, int reqWidth, int reqHeight, ImageLoadingListener listener) {
        // No ImageView is involved; the result arrives only through listener callbacks.
        mImageLoader.loadImage(context, url, reqWidth, reqHeight, listener);
    }

    /**
     * 加载图片，原始大小
     * @param context
     * @param url
     * @param listener
     */
    public void loadImage(@NonNull Context context, @NonNull String url, ImageLoadingListener listener) {
        // Target.SIZE_ORIGINAL for both width and height asks Glide to load the image at its
        // source size.
        mImageLoader.loadImage(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    public void loadImage(Context context, ImageView dstView, String url, Integer reqWidth, Integer reqHeight) {
        mImageLoader.loadImage(context, dstView, url, reqWidth, reqHeight);
    }

    public void loadImage(Context context, ImageView dstView, Integer resId, Integer reqWidth, Integer reqHeight) {
        mImageLoader.loadImage(context, dstView, resId, reqWidth, reqHeight);
    }

    /**
     * 加载同步
     * @param context
     * @param url
     * @return
     * @throws Exception
     */
    public Bitmap loadImageSyn(Context context, String url) throws Exception{
        // Returns the decoded Bitmap directly and passes any loader exception on to the caller.
        return mImageLoader.loadImageSyn(context, url);
    }

    public Bitmap loadImageSyn(Context context, Integer resId) throws Exception{
        return mImageLoader.loadImageSyn(context, resId);
    }

    public void loadGif(Context context, ImageView dstView, Integer url) {
        mImageLoader.loadGif(context, dstView, url);
    }

    /**
     * 加载gif图
     * @param context
     * @param dstView
     * @param url
     */
    public void loadGif(Context context, ImageView dstView, String url) {
        mImageLoader.loadGif(context, dstView, url);
    }

    public void onLowMemory(Context context) {
        // Forwards the memory callback so the loader can release cached images.
        mImageLoader.onLowMemory(context);
    }

    public void onTrimMemory(Context context, int level) {
        // level is passed through unchanged from the caller.
        mImageLoader.onTrimMemory(context, level);
    }

}
