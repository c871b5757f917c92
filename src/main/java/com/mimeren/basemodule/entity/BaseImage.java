/*
 * Image that supplies its URL and accepts a Rect set by callers.
 */
package com.mimeren.basemodule.entity;

import android.graphics.Rect;

public interface BaseImage {
    String getImageUrl();

    void setRect(Rect rect);
}
