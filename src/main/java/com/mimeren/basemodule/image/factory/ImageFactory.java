/*
 * Contract for an image backend that loads an ImageEntity into a context, clears a view's image or
 * cached memory, and can load synchronously, returning an untyped result or throwing.
 */
package com.mimeren.basemodule.image.factory;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mimeren.basemodule.image.model.ImageEntity;

/**
 * 加载图片工厂接口
 */
public interface ImageFactory {

    void loadImage(@NonNull Context context, ImageEntity entity);

    void clear(@NonNull Context context, ImageView imageView);

    void clearMemory(@NonNull Context context);

    Object loadImageSyn(@NonNull Context context, ImageEntity entity) throws Exception;
}
