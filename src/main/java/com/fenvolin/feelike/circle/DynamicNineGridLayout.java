/*
 * Shows image thumbnails in a three-column RecyclerView inflated into this FrameLayout.
 * setImagesData hides the view for a null or empty list and, for exactly four images, inserts an
 * empty CommonContentBean at index 2 so the third cell stays blank. A thumbnail tap reports its
 * index within the list rebuilt without that placeholder. A touch-up delivered to the grid itself
 * reports the stored SimpleDynamicBean.
 */
package com.fenvolin.feelike.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimeren.basemodule.image.ImageLoaderUtil;
import com.mimeren.basemodule.recyclerview.GridItemDecoration;
import com.mimeren.basemodule.recyclerview.JGridLayoutManager;
import com.mimeren.basemodule.utils.DensityUtil;
import com.mimeren.basemodule.widget.CornerImageView;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.been.CommonContentBean;
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * - Decription: 动态九宫格
 */
public class DynamicNineGridLayout extends FrameLayout {
    /**
     * Gaps for GridItemDecoration; init replaces the 10 with 3 dp and 6 dp in pixels before the
     * decoration is built.
     */
    private int Hgap = 10;
    private int Vgap = 10;

    private RecyclerView recyclerView;
    /**
     * Same list object the caller passed to setImagesData, so the four-image placeholder lands in
     * the caller's list too; null until the first non-empty call.
     */
    private List<CommonContentBean> listData;

    private OnDynamicPhotoClickListener onItemClickListener;
    // 动态条目点击监听
    private OnDynamicClickListener mOnDynamicClickListener;
    private SimpleDynamicBean mSimpleDynamicBean;
    private Adapter adapter;

    public DynamicNineGridLayout(@NonNull Context context) {
        this(context, null);
    }

    public DynamicNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        Hgap = DensityUtil.dp2px(3);
        Vgap = DensityUtil.dp2px(6);

        // View 解析
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_nine_grid_photo, this);
        // With this as the root, inflate attaches the layout here and returns this, so the lookup
        // covers the whole inflated layout.
        recyclerView = rootView.findViewById(R.id.rcv_photo);
        // 设置 RecyclerView 的 ViewGroup 的整体布局
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        // Must match the span of 3 given to GridItemDecoration below; the index-2 placeholder
        // blanks the end of row one only with three columns.
        recyclerView.setLayoutManager(new JGridLayoutManager(getContext(), 3));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDecoration(3, Hgap, Vgap, false));
        // Every path returns false, so the RecyclerView's own touch handling, including scrolling,
        // still runs after this listener.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                if (id == 0) {
                    return false;
                }

                if (mOnDynamicClickListener == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mSimpleDynamicBean != null && mSimpleDynamicBean instanceof SimpleDynamicBean) {
                        mOnDynamicClickListener.onItemClick(mSimpleDynamicBean);
                    }
                }

                return false;
            }
        });
    }

    /**
     * 设置动态点击
     */
    public void setOnDynamicClickListener(OnDynamicClickListener listener, SimpleDynamicBean data) {
        mOnDynamicClickListener = listener;
        mSimpleDynamicBean = data;
    }

    public void setOnItemClickListener(OnDynamicPhotoClickListener listener) {
        onItemClickListener = listener;
    }

    public void setImagesData(List<CommonContentBean> list) {
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            listData = list;
            // 四张图时在第三格插入空占位，排成两行两列
            if (listData.size() == 4) {
                // For example images A, B, C, D become A, B, empty, C, D: A and B fill the first
                // row beside the blank cell, and C and D fill the second row.
                listData.add(2, new CommonContentBean());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public List<CommonContentBean> getListData() {
        List<CommonContentBean> imgs = new ArrayList<>();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                // Drops only a null-valued item at index 2, the placeholder: A, B, empty, C, D
                // gives a new list A, B, C, D.
                if (i != 2 || listData.get(i).getValue() != null) {
                    imgs.add(listData.get(i));
                }
            }
        }
        return imgs;
    }

    public int getIndex(CommonContentBean bean, List<CommonContentBean> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by reference; a bean not in the list, or an empty list, gives 0.
                if (bean == list.get(i)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.PhotoHolder> {
        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_nine_grid_photo, parent, false);
            return new PhotoHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            CommonContentBean bean = listData.get(position);

            // Both branches set visibility because holders are recycled; one that showed the
            // placeholder must be shown again for an image.
            if (position == 2 && bean.getValue() == null) {
                holder.imageView.setVisibility(GONE);
            } else {
                holder.imageView.setVisibility(VISIBLE);
            }

            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Index and list come from the filtered list, so tapping D in A, B, empty,
                        // C, D reports 3, not adapter position 4.
                        List<CommonContentBean> imgs = getListData();
                        onItemClickListener.onClick(getIndex(bean, imgs), imgs);
                    }
                }
            });

            // The image is loaded from the item's value with _200 appended.
            ImageLoaderUtil.with().loadImage(getContext(), holder.imageView, bean.getValue() + "_200");
        }

        @Override
        public int getItemCount() {
            return listData == null ? 0 : listData.size();
        }

        private class PhotoHolder extends RecyclerView.ViewHolder {
            private CornerImageView imageView;

            public PhotoHolder(@NonNull View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.iv_img);
            }
        }
    }

    public interface OnDynamicPhotoClickListener {
        void onClick(int position, List<CommonContentBean> list);
    }

}
