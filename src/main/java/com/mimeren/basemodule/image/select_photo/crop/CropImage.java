package com.mimeren.basemodule.image.select_photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

/**
 * The crop of one bitmap shown in a CropView2: a square crop rectangle, in bitmap pixels, that
 * the user moves and resizes on the view. crop() starts it centred over the image, cropAndSave()
 * cuts it out.
 */
public class CropImage {

    /**
     * AVATAR results are scaled down to at most AVATAR_MAX_SIZE px a side; COVER keeps the
     * cropped pixels.
     */
    public enum CropType {
        AVATAR, COVER
    }

    public static final int AVATAR_MAX_SIZE = 640;
    /** share of the shorter image side the crop starts with */
    private static final float START_SHARE = 0.8f;

    private final CropView2 mCropView;
    private final Handler mHandler;
    private CropType mCropType = CropType.AVATAR;
    private Bitmap mBitmap;
    private RectF mCropRect;

    public CropImage(Context context, CropView2 cropView, Handler handler) {
        this.mCropView = cropView;
        this.mHandler = handler;
    }

    public void setCropType(CropType cropType) {
        this.mCropType = cropType;
    }

    /**
     * Shows a crop rectangle over bitmap (already set on the view), centred and covering 80% of
     * its shorter side. Done through the handler, so it applies after any pending layout.
     */
    public void crop(final Bitmap bitmap) {
        mBitmap = bitmap;
        mHandler.post(() -> {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * START_SHARE;
            float left = (bitmap.getWidth() - side) / 2;
            float top = (bitmap.getHeight() - side) / 2;
            mCropRect = new RectF(left, top, left + side, top + side);
            mCropView.setCropImage(this);
        });
    }

    /**
     * The part of the bitmap under the crop rectangle; the whole bitmap when crop() has not
     * placed one yet.
     */
    public Bitmap cropAndSave() {
        if (mBitmap == null) {
            return null;
        }
        Bitmap result = mBitmap;
        if (mCropRect != null) {
            Rect src = new Rect();
            mCropRect.round(src);
            src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            result = Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
        }
        int longSide = Math.max(result.getWidth(), result.getHeight());
        if (mCropType == CropType.AVATAR && longSide > AVATAR_MAX_SIZE) {
            float scale = AVATAR_MAX_SIZE / (float) longSide;
            int width = Math.max(1, Math.round(result.getWidth() * scale));
            int height = Math.max(1, Math.round(result.getHeight() * scale));
            result = Bitmap.createScaledBitmap(result, width, height, true);
        }
        return result;
    }

    /**
     * The crop rectangle in bitmap pixels, null until crop() placed it. CropView2 edits it in
     * place.
     */
    RectF getCropRect() {
        return mCropRect;
    }
}
