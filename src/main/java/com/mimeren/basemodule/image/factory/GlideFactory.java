/*
 * Turns an ImageEntity into a Glide request. buildOptions maps the entity's placeholder, error
 * image, size override and transformation to RequestOptions, and transformation picks a Bitmap
 * transformation from imageTransformation. loadImage then loads either into the entity's ImageView
 * (as a gif when imageType is TYPE_GIF) or, with no view, into a CustomTarget that forwards each
 * Glide callback to the entity's listener. loadImageSyn submits the same options and blocks on the
 * future, while clear and clearMemory pass straight to Glide.
 */
package com.mimeren.basemodule.image.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.mimeren.basemodule.image.listener.ImageLoadingListener;
import com.mimeren.basemodule.image.model.ImageEntity;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * ImageFactory on Glide.
 */
public class GlideFactory implements ImageFactory {

    @Override
    public void loadImage(@NonNull Context context, ImageEntity entity) {
        // Built before the branch, so the view path and the listener path get the same
        // placeholder, error image, size and transformation.
        RequestOptions options = buildOptions(entity);
        ImageView imageView = entity.getImageView();
        if (imageView != null) {
            // A null scale type leaves the view's current one in place.
            if (entity.getScaleType() != null) {
                imageView.setScaleType(entity.getScaleType());
            }
            // Only TYPE_GIF decodes as an animated gif; any other imageType value loads as a plain
            // Drawable.
            RequestBuilder<? extends Drawable> builder = entity.getImageType() == ImageEntity.TYPE_GIF
                    ? Glide.with(context).asGif().load(entity.getUrl())
                    : Glide.with(context).load(entity.getUrl());
            builder.apply(options).into(imageView);
            // Returning here means the entity's listener is never called when a view is set.
            return;
        }
        // May be null, which is why every callback below checks it.
        final ImageLoadingListener listener = entity.getImageLoadingListener();
        // Example: width 200 and height 0 give a target of 200 by SIZE_ORIGINAL. buildOptions adds
        // no override here, because that needs both sides set.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>(size(entity.getWidth()), size(entity.getHeight())) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                if (listener != null) {
                    listener.onLoadStarted(placeholder);
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (listener != null) {
                    listener.onLoadingComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    // Glide's target callback carries no exception, so the listener always gets
                    // null for it.
                    listener.onLoadFailed(null, errorDrawable);
                }
            }

            // Glide calls this when the target is cleared. From then on the listener must stop
            // using the Drawable it got in onLoadingComplete.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                if (listener != null) {
                    listener.onLoadCleared(placeholder);
                }
            }
        };
        // The view-less path always loads as a plain Drawable, whatever imageType says.
        Glide.with(context).load(entity.getUrl()).apply(options).into(target);
    }

    @Override
    public void clear(@NonNull Context context, ImageView imageView) {
        // Cancels any pending load for the view and frees the resources Glide holds for it.
        Glide.with(context).clear(imageView);
    }

    @Override
    public void clearMemory(@NonNull Context context) {
        // Empties Glide's memory caches. Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * Returns the loaded Drawable (a BitmapDrawable for a still image).
     */
    @Override
    public Object loadImageSyn(@NonNull Context context, ImageEntity entity) throws Exception {
        // Blocks on the future Glide returns. Failures or interruption from get propagate through
        // the throws clause.
        return Glide.with(context).load(entity.getUrl()).apply(buildOptions(entity))
                .submit(size(entity.getWidth()), size(entity.getHeight())).get();
    }

    /**
     * 0 (not set) means the original size.
     */
    private static int size(int value) {
        // Example: 0 becomes Target.SIZE_ORIGINAL, and 300 stays 300.
        return value == 0 ? Target.SIZE_ORIGINAL : value;
    }

    private static RequestOptions buildOptions(ImageEntity entity) {
        RequestOptions options = new RequestOptions();
        // Null and 0 both mean no placeholder, because 0 is never a valid resource id.
        if (entity.getLoadingImage() != null && entity.getLoadingImage() != 0) {
            options = options.placeholder(entity.getLoadingImage());
        }
        if (entity.getErrorImage() != null && entity.getErrorImage() != 0) {
            options = options.error(entity.getErrorImage());
        }
        // Example: 300 by 0 gives no override, so Glide sizes a view load from the view itself.
        if (entity.getWidth() != 0 && entity.getHeight() != 0) {
            options = options.override(entity.getWidth(), entity.getHeight());
        }
        // Null means no transformation is added to the options.
        Transformation<Bitmap> transformation = transformation(entity);
        if (transformation != null) {
            options = options.transform(transformation);
        }
        return options;
    }

    /**
     * The generic MultiTransformation built from varargs needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static Transformation<Bitmap> transformation(ImageEntity entity) {
        // TRANSFORM_NONE and any unknown value fall to default and get no transformation.
        switch (entity.getImageTransformation()) {
            case ImageEntity.TRANSFORM_CIRCLE:
                return new CircleCrop();
            case ImageEntity.TRANSFORM_CROP_ROUNDED_CORNERS:
                // The crop runs first, then the corners are rounded with margin 0 on the cropped
                // bitmap.
                return new MultiTransformation<>(crop(entity),
                        new RoundedCornersTransformation(entity.getRadius(), 0, entity.getCornerType()));
            case ImageEntity.TRANSFORM_CROP_BLUR:
                // A blur radius of 0 or below falls back to BlurTransformation's own default.
                return new MultiTransformation<>(crop(entity), entity.getBlurRadius() > 0
                        ? new BlurTransformation(entity.getBlurRadius()) : new BlurTransformation());
            case ImageEntity.TRANSFORM_CENTER_ROUNDED_CORNERS:
                // CenterCrop uses the request's target size, so cropType, cropWidth and cropHeight
                // are ignored in this case.
                return new MultiTransformation<>(new CenterCrop(),
                        new RoundedCornersTransformation(entity.getRadius(), 0, entity.getCornerType()));
            default:
                return null;
        }
    }

    /**
     * A crop size of 0 or below (SIZE_ORIGINAL) keeps the source size.
     */
    private static CropTransformation crop(ImageEntity entity) {
        // Example: a cropWidth of -5 is clamped to 0.
        return new CropTransformation(Math.max(entity.getCropWidth(), 0), Math.max(entity.getCropHeight(), 0),
                entity.getCropType());
    }
}
