/*
 * Vertical list layout whose smooth scrolls stop with the target item aligned to the top edge. It
 * also declines child requests to scroll a rectangle into view, so focus changes do not move the
 * list by themselves.
 */
package com.fenvolin.feelike.circle.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TopLinearLayoutManager extends LinearLayoutManager {

    public TopLinearLayoutManager(Context context) {
        super(context);
    }

    public TopLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TopLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is made per call. The state argument is not used, and the target
        // position alone drives the scroll.
        LinearSmoothScroller topScroller = new TopLinearSmoothScroller(recyclerView.getContext());
        topScroller.setTargetPosition(position);
        startSmoothScroll(topScroller);
    }


    class TopLinearSmoothScroller extends LinearSmoothScroller{
        public TopLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int getVerticalSnapPreference() {
            // SNAP_TO_START lines the target's top up with the list's top, so it does not stop at
            // whichever edge it enters from.
            return SNAP_TO_START;
        }
    }
    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate) {
        // Returning false here and in the overload below leaves the list unscrolled when a child,
        // such as a focused field, asks to be brought on screen.
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
}
