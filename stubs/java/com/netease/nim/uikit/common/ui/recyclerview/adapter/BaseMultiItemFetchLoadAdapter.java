// Stand-in for the NetEase UIKit's multi-type list adapter: items in datas, one view type per item, a key per item.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected final RecyclerView recyclerView;
    protected List<T> datas;

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.datas = data == null ? new ArrayList<>() : data;
    }

    protected abstract int getViewType(T item);

    /** Identifies the item across reloads. */
    protected abstract String getItemKey(T item);

    @Override
    public int getItemViewType(int position) {
        return getViewType(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /** Position of the last item, -1 when empty. */
    public int getBottomDataPosition() {
        return getItemCount() - 1;
    }
}
