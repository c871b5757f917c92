/*
 * Grid view measured tall enough for all its rows, so every item is laid out instead of the grid
 * scrolling within itself.
 */
package com.mimeren.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class AutoMesuGridView extends GridView {
    public AutoMesuGridView(Context context) {
        super(context);
    }

    public AutoMesuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMesuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's size bits hold; with AT_MOST
        // the grid takes the height its rows need.
        int expandSize = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSize);
    }


}
