package com.mimeren.basemodule.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages holding lists with swipe menus. ViewPager already leaves a horizontal drag
 * to a child that can scroll that way, such as an open swipe menu.
 */
public class CstViewPager extends ViewPager {

    public CstViewPager(Context context) {
        super(context);
    }

    public CstViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
