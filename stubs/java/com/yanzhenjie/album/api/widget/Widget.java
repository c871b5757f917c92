// Stand-in for the album library's look settings.
package com.yanzhenjie.album.api.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class Widget {
    private final ColorStateList mediaItemCheckSelector;

    private Widget(ColorStateList mediaItemCheckSelector) {
        this.mediaItemCheckSelector = mediaItemCheckSelector;
    }

    /** Check marks are white, and green when checked. */
    public static Widget getDefaultWidget() {
        return new Widget(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.parseColor("#FF2ECC71"), Color.WHITE}));
    }

    /** Tint of the items' check boxes. */
    public ColorStateList getMediaItemCheckSelector() {
        return mediaItemCheckSelector;
    }
}
