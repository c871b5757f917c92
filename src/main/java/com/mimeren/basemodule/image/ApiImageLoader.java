/*
 * Collects one image request's options through a fluent Builder into an ImageEntity and hands it
 * to a single, process-wide ImageFactory. A caller takes the instance with getInstance, calls
 * newBuilder, chains setters, then ends with into (asynchronous, into a view or a listener) or
 * intoSyn (blocking). The factory is shared by every builder: setFactory replaces it for all later
 * requests, and getFactory creates a GlideFactory lazily on first use if none was set.
 */
package com.mimeren.basemodule.image;

import android.content.Context;
import android.widget.ImageView;

import com.mimeren.basemodule.image.annotation.ImageTransfor;
import com.mimeren.basemodule.image.annotation.ImageType;
import com.mimeren.basemodule.image.factory.GlideFactory;
import com.mimeren.basemodule.image.factory.ImageFactory;
import com.mimeren.basemodule.image.listener.ImageLoadingListener;
import com.mimeren.basemodule.image.model.ImageEntity;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Builds image requests (see ImageEntity for the options) and hands them to the ImageFactory set
 * with setFactory; GlideFactory when none was set.
 */
public class ApiImageLoader {

    /**
     * Created eagerly when the class loads. Builder reaches it directly rather than holding a
     * loader reference, so every builder talks to the same factory.
     */
    private static final ApiImageLoader INSTANCE = new ApiImageLoader();
    /**
     * Null until setFactory is called or getFactory fills in the default.
     */
    private ImageFactory mFactory;

    private ApiImageLoader() {
    }

    public static ApiImageLoader getInstance() {
        return INSTANCE;
    }

    public void setFactory(ImageFactory factory) {
        this.mFactory = factory;
    }

    /**
     * The lock makes concurrent first loads agree on one lazily created GlideFactory instead of
     * each making its own.
     */
    private synchronized ImageFactory getFactory() {
        if (mFactory == null) {
            mFactory = new GlideFactory();
        }
        return mFactory;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each Builder owns one entity that its setters change in place, so when a setter is
         * called twice the last value wins.
         */
        private final ImageEntity entity = new ImageEntity();

        public Builder imageUrl(Object url) {
            entity.setUrl(url);
            return this;
        }

        public Builder loadingImage(Integer loadingSrc) {
            entity.setLoadingImage(loadingSrc);
            return this;
        }

        public Builder errorImage(Integer errorSrc) {
            entity.setErrorImage(errorSrc);
            return this;
        }

        /**
         * Selects which of the crop, blur and corner settings are read. With GlideFactory, for
         * example, cropWidth has no effect unless this is TRANSFORM_CROP_ROUNDED_CORNERS or
         * TRANSFORM_CROP_BLUR.
         */
        public Builder imageTransformation(@ImageTransfor int transformation) {
            entity.setImageTransformation(transformation);
            return this;
        }

        public Builder cropType(CropTransformation.CropType cropType) {
            entity.setCropType(cropType);
            return this;
        }

        public Builder cropWidth(int cropWidth) {
            entity.setCropWidth(cropWidth);
            return this;
        }

        public Builder cropHeight(int cropHeight) {
            entity.setCropHeight(cropHeight);
            return this;
        }

        public Builder blurRadius(int blurRadius) {
            entity.setBlurRadius(blurRadius);
            return this;
        }

        public Builder cornerType(RoundedCornersTransformation.CornerType cornerType) {
            entity.setCornerType(cornerType);
            return this;
        }

        public Builder radius(int radius) {
            entity.setRadius(radius);
            return this;
        }

        /**
         * With GlideFactory, both values must be nonzero to resize a request into a view. If only
         * one is 0, a view-less load uses the original size for that side alone.
         */
        public Builder imageSize(int width, int height) {
            entity.setWidth(width);
            entity.setHeight(height);
            return this;
        }

        public Builder imageLoadingListener(ImageLoadingListener listener) {
            entity.setImageLoadingListener(listener);
            return this;
        }

        public Builder imageType(@ImageType int imageType) {
            entity.setImageType(imageType);
            return this;
        }

        public Builder scaleType(ImageView.ScaleType scaleType) {
            entity.setScaleType(scaleType);
            return this;
        }

        /**
         * Loads into imageView; with a null view the result goes only to the listener.
         */
        public void into(Context context, ImageView imageView) {
            // The entity is stored with the view and passed on as is, so calling into again on the
            // same builder sends the same, already changed entity.
            entity.setImageView(imageView);
            INSTANCE.getFactory().loadImage(context, entity);
        }

        /**
         * Blocks until loaded and returns the Drawable; not on the main thread.
         */
        public Object intoSyn(Context context) throws Exception {
            // The view is left unset here, and GlideFactory's blocking path ignores the view and
            // imageType anyway.
            return INSTANCE.getFactory().loadImageSyn(context, entity);
        }
    }
}
