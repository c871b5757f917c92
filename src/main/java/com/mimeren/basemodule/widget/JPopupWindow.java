package com.mimeren.basemodule.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

/**
 * PopupWindow with the settings every small popup here uses.
 */
public class JPopupWindow extends PopupWindow {

    public JPopupWindow(int width, int height) {
        super(width, height);
    }

    /**
     * Focusable, closed by a touch outside, on a transparent background.
     */
    public void setCommonConfig(Activity activity) {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
    }
}
