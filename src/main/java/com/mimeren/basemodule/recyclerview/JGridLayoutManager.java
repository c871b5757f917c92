package com.mimeren.basemodule.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimeren.basemodule.log.Logs;

/**
 * GridLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException thrown
 * when the data changes without a matching notify; the layout is then skipped for that pass.
 */
public class JGridLayoutManager extends GridLayoutManager {

    public JGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logs.e("JGridLayoutManager", e.getMessage());
        }
    }
}
