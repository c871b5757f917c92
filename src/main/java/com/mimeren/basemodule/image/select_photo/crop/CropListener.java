package com.mimeren.basemodule.image.select_photo.crop;

import android.graphics.Bitmap;

/**
 * 图片裁剪监听
 */
interface CropListener {

    /**
     * 裁剪结果
     * @param bitmap 裁剪后的图片
     */
    void cropResultWithBitmap(Bitmap bitmap);
}
