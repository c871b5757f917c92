/*
 * Both measure specs are forced to EXACTLY, built from the width alone, so the height spec the
 * parent passes is ignored and children are laid out in a box whose height is width × RATIO.
 */
package com.mimeren.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width, as a square cell in a photo grid.
 */
public class RatioLayout extends RelativeLayout {

    /** height / width */
    private static final float RATIO = 1f;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates toward zero; with RATIO 1, a 300 px width gives a 300 px height, and
        // a width spec of size 0 gives a 0×0 box.
        int height = (int) (width * RATIO);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
