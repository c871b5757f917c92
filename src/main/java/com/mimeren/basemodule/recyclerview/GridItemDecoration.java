/*
 * Computes per-item offsets for a grid so that columns get equal widths and even gaps, with
 * spacing optionally on the outer edges too. The column is the adapter position modulo spanCount,
 * which assumes each item fills one cell.
 */
package com.mimeren.basemodule.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public GridItemDecoration(int spanCount, int minSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = minSpacing;
        this.verticalSpacing = minSpacing;
        this.includeEdge = includeEdge;
    }

    public GridItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // For example, with spanCount 3 and spacing 30, left/right come out as 30/10, 20/20 and
        // 10/30. Every gap and both edges are then 30, and each item's insets total 40, which
        // keeps widths equal.
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            // Only the first row gets a top inset while every row gets a bottom one, so rows are
            // separated by exactly one verticalSpacing.
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // The same example gives 0/20, 10/10 and 20/0: inner gaps of 30, no outer edges, and
            // 20 in total per item.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Rows after the first get half the vertical spacing on top, and no bottom is set, so
            // rows end up separated by half of verticalSpacing.
            if (position >= spanCount) {
                outRect.top = (int) (verticalSpacing * .5f);
            }

        }
    }

    /**
     * Equal when the span count, both spacings and the edge flag all match; hashCode mixes the
     * same four fields, so equal decorations hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GridItemDecoration that = (GridItemDecoration) obj;

        if (spanCount != that.spanCount) return false;
        if (horizontalSpacing != that.horizontalSpacing) return false;
        if (verticalSpacing != that.verticalSpacing) return false;
        return includeEdge == that.includeEdge;
    }

    @Override
    public int hashCode() {
        int result = spanCount;
        result = 31 * result + horizontalSpacing;
        result = 31 * result + verticalSpacing;
        result = 31 * result + (includeEdge ? 1 : 0);
        return result;
    }
}
