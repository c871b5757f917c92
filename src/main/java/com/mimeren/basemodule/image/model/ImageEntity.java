/*
 * A mutable holder for one request's options, with plain getters and setters and no validation.
 * Fields start at the defaults below: no transformation, centre crop type, all corners and a still
 * image. Object fields left null count as unset. Which fields take effect depends on
 * imageTransformation and on whether imageView is set, since GlideFactory reads both to choose its
 * path.
 */
package com.mimeren.basemodule.image.model;

import android.widget.ImageView;

import com.mimeren.basemodule.image.listener.ImageLoadingListener;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * One load request as ApiImageLoader.Builder collects it, handed to an ImageFactory. A size,
 * crop size or resource id of 0 means "not set".
 */
public class ImageEntity {

    /** imageType: a still image */
    public static final int TYPE_NORMAL = 0;
    /** imageType: an animated gif */
    public static final int TYPE_GIF = 2;

    /** imageTransformation: none */
    public static final int TRANSFORM_NONE = 0;
    /** imageTransformation: circle */
    public static final int TRANSFORM_CIRCLE = 2;
    /** imageTransformation: crop (cropType, cropWidth, cropHeight), then rounded corners (radius, cornerType) */
    public static final int TRANSFORM_CROP_ROUNDED_CORNERS = 4;
    /** imageTransformation: crop (cropType, cropWidth, cropHeight), then blur (blurRadius) */
    public static final int TRANSFORM_CROP_BLUR = 7;
    /** imageTransformation: center crop, then rounded corners (radius, cornerType) */
    public static final int TRANSFORM_CENTER_ROUNDED_CORNERS = 9;

    /**
     * Passed straight to Glide's load, so it can be any model Glide accepts.
     */
    private Object url;
    /**
     * Placeholder resource; null or 0 means none, and the same holds for errorImage.
     */
    private Integer loadingImage;
    private Integer errorImage;
    /**
     * One of the TRANSFORM_ constants. GlideFactory treats any other value as no transformation.
     */
    private int imageTransformation = TRANSFORM_NONE;
    /**
     * Read only by the two CROP_ transformations.
     */
    private CropTransformation.CropType cropType = CropTransformation.CropType.CENTER;
    /**
     * 0 keeps the source size on that side; negative values are clamped to 0 before use.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * 0 makes GlideFactory use BlurTransformation's default radius.
     */
    private int blurRadius;
    private RoundedCornersTransformation.CornerType cornerType = RoundedCornersTransformation.CornerType.ALL;
    /**
     * Corner radius passed to RoundedCornersTransformation, used with cornerType by both
     * rounded-corner transformations.
     */
    private int radius;
    /**
     * Request size. When both sides are nonzero it overrides the load size; for a view-less load,
     * each 0 side means the original size.
     */
    private int width;
    private int height;
    /**
     * Called only when imageView is null.
     */
    private ImageLoadingListener imageLoadingListener;
    /**
     * Only TYPE_GIF changes how the image is decoded, and only for a load into a view.
     */
    private int imageType = TYPE_NORMAL;
    /**
     * Null leaves the target view's scale type as it is.
     */
    private ImageView.ScaleType scaleType;
    /**
     * Set by Builder.into. Null sends the result to imageLoadingListener instead.
     */
    private ImageView imageView;

    public Object getUrl() { return url; }

    public void setUrl(Object url) { this.url = url; }

    public Integer getLoadingImage() { return loadingImage; }

    public void setLoadingImage(Integer loadingImage) { this.loadingImage = loadingImage; }

    public Integer getErrorImage() { return errorImage; }

    public void setErrorImage(Integer errorImage) { this.errorImage = errorImage; }

    public int getImageTransformation() { return imageTransformation; }

    public void setImageTransformation(int imageTransformation) { this.imageTransformation = imageTransformation; }

    public CropTransformation.CropType getCropType() { return cropType; }

    public void setCropType(CropTransformation.CropType cropType) { this.cropType = cropType; }

    public int getCropWidth() { return cropWidth; }

    public void setCropWidth(int cropWidth) { this.cropWidth = cropWidth; }

    public int getCropHeight() { return cropHeight; }

    public void setCropHeight(int cropHeight) { this.cropHeight = cropHeight; }

    public int getBlurRadius() { return blurRadius; }

    public void setBlurRadius(int blurRadius) { this.blurRadius = blurRadius; }

    public RoundedCornersTransformation.CornerType getCornerType() { return cornerType; }

    public void setCornerType(RoundedCornersTransformation.CornerType cornerType) { this.cornerType = cornerType; }

    public int getRadius() { return radius; }

    public void setRadius(int radius) { this.radius = radius; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public ImageLoadingListener getImageLoadingListener() { return imageLoadingListener; }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) { this.imageLoadingListener = imageLoadingListener; }

    public int getImageType() { return imageType; }

    public void setImageType(int imageType) { this.imageType = imageType; }

    public ImageView.ScaleType getScaleType() { return scaleType; }

    public void setScaleType(ImageView.ScaleType scaleType) { this.scaleType = scaleType; }

    public ImageView getImageView() { return imageView; }

    public void setImageView(ImageView imageView) { this.imageView = imageView; }
}
