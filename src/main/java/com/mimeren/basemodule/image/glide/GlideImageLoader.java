/*
 * Implements ImageLoader by turning each convenience call into one request chain on the shared
 * ApiImageLoader builder. Each chain sets the source, optional placeholders and an ImageEntity
 * transformation or type constant, then starts it with into(context, view). Every asynchronous
 * method first returns silently when the context is an already destroyed Activity, and only prints
 * any exception thrown while building or starting the request. The loadingSrc field is read only
 * by the two rounded-corner methods; the others take placeholders per call or set none. Both
 * memory callbacks do nothing.
 */
package com.mimeren.basemodule.image.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.ViewTarget;
import com.mimeren.basemodule.image.ApiImageLoader;
import com.mimeren.basemodule.image.ImageLoader;
import com.mimeren.basemodule.image.listener.ImageLoadingListener;
import com.mimeren.basemodule.image.model.ImageEntity;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader implements ImageLoader {

    //占位图
    private int loadingSrc;

    /**
     * The given resource becomes the loading placeholder used by loadImageTransformRoundedCorners
     * and loadImageTransformRoundedCornersCenter.
     */
    public GlideImageLoader(int defaultImage) {
        this.loadingSrc = defaultImage;
    }

    /**
     * With this constructor loadingSrc stays 0, and that 0 is still passed as the loading image by
     * the two rounded-corner methods.
     */
    public GlideImageLoader() {
    }

    /**
     * Center-crops at the source's original size, then blurs; unlike the next overload it never
     * calls blurRadius, so the builder's own radius applies.
     */
    @Override
    public <T> void loadImageTransformBlurTrans(Context context, ImageView imageView, T url, Integer loadingSrc, Integer errorSrc) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Non-Activity contexts, such as the application context, always pass this check; a
            // destroyed Activity gets no request and no callback.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            // Crop width and height are Glide's SIZE_ORIGINAL constant, so the crop step asks for
            // the image's original dimensions rather than the view's.
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(url)
                    .errorImage(errorSrc)
                    .loadingImage(loadingSrc)
                            .imageTransformation(ImageEntity.TRANSFORM_CROP_BLUR)
                            .cropType(CropTransformation.CropType.CENTER)
                            .cropWidth(ViewTarget.SIZE_ORIGINAL)
                            .cropHeight(ViewTarget.SIZE_ORIGINAL)
                    .into(context, imageView);
        } catch (Exception e) {
            // A failure here leaves the view showing whatever it had before; nothing is rethrown
            // to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Same crop-and-blur chain as the overload above, with the caller's blur radius added as the
     * last setting before into.
     */
    @Override
    public <T> void loadImageTransformBlurTrans(Context context, ImageView imageView, T url, int blurRadius, Integer loadingSrc, Integer errorSrc) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(url)
                    .errorImage(errorSrc)
                    .loadingImage(loadingSrc)
                    .imageTransformation(ImageEntity.TRANSFORM_CROP_BLUR)
                    .cropType(CropTransformation.CropType.CENTER)
                    .cropWidth(ViewTarget.SIZE_ORIGINAL)
                    .cropHeight(ViewTarget.SIZE_ORIGINAL)
                    .blurRadius(blurRadius)
                    .into(context, imageView);
        } catch (Exception e) {
            // Errors are only logged, matching the other asynchronous loaders.
            e.printStackTrace();
        }
    }

    /**
     * Applies only the circle transformation: no loading or error image is set, and the loadingSrc
     * field is not used.
     */
    @Override
    public <T> void loadImageTransformRoundCircle(Context context, ImageView imageView, T url) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(url)
                    .imageTransformation(ImageEntity.TRANSFORM_CIRCLE).into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Center-crops, then rounds all four corners with radius r, showing the constructor's
     * loadingSrc while loading; no error image is set, so a failed load shows none from this call.
     */
    @Override
    public <T> void loadImageTransformRoundedCorners(Context context, ImageView imageView, T url, int r) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(url)
                    .cropType(CropTransformation.CropType.CENTER)
                    .loadingImage(loadingSrc)
                    .imageTransformation(ImageEntity.TRANSFORM_CROP_ROUNDED_CORNERS)
                    .cornerType(RoundedCornersTransformation.CornerType.ALL)
                    .radius(r)
                    .into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the center rounded-corners transformation with radius r and no cropType or cornerType,
     * unlike loadImageTransformRoundedCorners.
     */
    @Override
    public <T> void loadImageTransformRoundedCornersCenter(@NonNull Context context, @NonNull ImageView imageView, @NonNull T url, @NonNull int r) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(url)
                    .loadingImage(loadingSrc)
                    .imageTransformation(ImageEntity.TRANSFORM_CENTER_ROUNDED_CORNERS)
                    .radius(r)
                    .into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain load with no placeholder, error image or transformation.
     */
    @Override
    public <T> void loadImage(Context context, ImageView imageView, T url) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder().imageUrl(url).into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Integer placeholders are handed to the builder exactly as given, including null.
     */
    @Override
    public <T> void loadImage(Context context, ImageView imageView, T url, Integer loadingSrc, Integer errorSrc) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            ApiImageLoader.getInstance().newBuilder().loadingImage(loadingSrc).errorImage(errorSrc).imageUrl(url).into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on intoSyn and casts its result to BitmapDrawable, so any other drawable type ends in
     * a ClassCastException; there is no destroyed-Activity check and no catch, so every failure
     * reaches the caller.
     */
    @Override
    public <T> Bitmap loadImageSyn(Context context, T url) throws Exception {
        return ((BitmapDrawable) ApiImageLoader.getInstance().newBuilder().imageUrl(url).intoSyn(context)).getBitmap();
    }

    /**
     * Loads without a target view: into receives null, so the result arrives only through the
     * listener, sized to w by h.
     */
    @Override
    public <T> void loadImage(@NonNull final Context context, @NonNull T url, int w, int h, final ImageLoadingListener listener) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            // The wrapper checks listener for null on each of the four callbacks, so callers may
            // pass null and still start the load.
            ApiImageLoader.getInstance().newBuilder().imageUrl(url).imageSize(w, h).imageLoadingListener(new ImageLoadingListener() {
                @Override
                public void onLoadStarted(Drawable startDrawable) {
                    if (listener != null) {
                        listener.onLoadStarted(startDrawable);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onLoadFailed(e, errorDrawable);
                    }
                }

                @Override
                public void onLoadingComplete(Drawable loadingComplete) {
                    if (listener != null) {
                        listener.onLoadingComplete(loadingComplete);
                    }
                }

                @Override
                public void onLoadCleared(Drawable loadCleared) {
                    if (listener != null) {
                        listener.onLoadCleared(loadCleared);
                    }
                }
            }).into(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void loadGif(Context context, ImageView imageView, T uri) {
        // Passes 0 for both the loading and error image, so a GIF loaded this way never takes a
        // placeholder from the caller.
        loadGif(context, imageView, uri, 0, 0);
    }

    /**
     * Identical to the placeholder/error loadImage overload except for imageType(ImageEntity.TYPE_GIF).
     */
    private static <T> void loadGif(Context context, ImageView imageView, T url, Integer loadingSrc, Integer errorSrc) {
        // Activity#isDestroyed 方法在 SDK 17 中才被加入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Same destroyed-Activity guard as the public loaders, since the private overload is
            // reached only through loadGif above.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
        }
        try {
            // Marking the entity TYPE_GIF is the only step that differs from the placeholder
            // overload of loadImage.
            ApiImageLoader.getInstance().newBuilder().loadingImage(loadingSrc).errorImage(errorSrc).imageUrl(url).imageType(ImageEntity.TYPE_GIF).into(context, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op: low-memory events release nothing here.
     */
    @Override
    public void onLowMemory(Context context) {}

    /**
     * No-op: the trim level is ignored and no cache is trimmed.
     */
    @Override
    public void onTrimMemory(Context context, int level) {}

}
