/*
 * The photos list backs the adapter: positions below its size are photo cells and, while
 * haveMoreItem is set, one more position is the add cell. Every change to the list or the flag
 * calls notifyDataSetChanged, and taps report adapter positions that index straight into photos
 * through getData. The listener is taken only from the context given at construction.
 */
package com.fenvolin.feelike.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimeren.basemodule.image.ImageLoaderUtil;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.been.CommonContentBean;
import com.fenvolin.feelike.been.UserPhoto;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Three-column grid of album photos, optionally ending with an "add more" cell. Taps go to the
 * OnActionListener, which is the hosting activity when it implements the interface.
 */
public class MyPhotoListView extends RecyclerView {

    private final ArrayList<Photo> photos = new ArrayList<>();
    private boolean haveMoreItem;
    private OnActionListener listener;

    public MyPhotoListView(@NonNull Context context) {
        this(context, null);
    }

    public MyPhotoListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPhotoListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Any other context leaves listener null, and every tap then does nothing.
        if (context instanceof OnActionListener) {
            listener = (OnActionListener) context;
        }
        setLayoutManager(new GridLayoutManager(context, 3));
        setAdapter(new PhotoAdapter());
    }

    /**
     * The photos, in display order, as the image browser takes them.
     */
    public ArrayList<CommonContentBean> getImagePaths() {
        // A new list of the same Photo objects, so adding to or removing from it leaves the grid
        // as it is.
        return new ArrayList<CommonContentBean>(photos);
    }

    /**
     * Null for a position that holds no photo, such as the "add more" cell.
     */
    public Photo getData(int position) {
        // Example: with 4 photos and the add cell, position 4 is the add cell and gives null, as
        // does -1.
        return position >= 0 && position < photos.size() ? photos.get(position) : null;
    }

    public void addData(String url, int id) {
        // Appended after the last photo, so it appears just before the add cell.
        photos.add(new Photo(id, url));
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the photo with this server id.
     */
    public void removeData(int id) {
        // Unlike deleteData, it does not call onItemDelete.
        removeById(id);
    }

    /**
     * Removes the photo with this server id and reports its position to onItemDelete.
     */
    public void deleteData(int id) {
        int position = removeById(id);
        if (position >= 0 && listener != null) {
            listener.onItemDelete(position);
        }
    }

    /**
     * Removes only the first photo with a matching id and returns where it was, or -1 when none
     * matches; example: ids 5, 8, 9 and id 8 give 1.
     */
    private int removeById(int id) {
        int position = 0;
        for (Iterator<Photo> it = photos.iterator(); it.hasNext(); position++) {
            if (it.next()._id == id) {
                it.remove();
                getAdapter().notifyDataSetChanged();
                return position;
            }
        }
        return -1;
    }

    public void setHaveMoreItem(boolean haveMoreItem) {
        this.haveMoreItem = haveMoreItem;
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Marks every photo as under review (is_certified 1).
     */
    public void setIsVerifyAll() {
        for (Photo photo : photos) {
            photo.is_certified = 1;
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * An album photo: its server id and review state over the image URL.
     */
    public static class Photo extends UserPhoto {
        public int _id;

        public Photo(int id, String url) {
            this._id = id;
            this.content = url;
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A third of the grid's width gives square cells, for example 360px tall in a 1080px
            // grid; before the grid is measured its width is 0 and the cell wraps its image.
            int size = parent.getMeasuredWidth() / 3;
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
            // The empty subclass is needed because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            if (position < photos.size()) {
                ImageLoaderUtil.with().loadImage(getContext(), imageView, photos.get(position).getContent() + "_200");
                imageView.setOnClickListener(v -> {
                    // The position is read at tap time, so it stays right after photos were
                    // removed since binding.
                    if (listener != null) listener.onItemClick(holder.getAdapterPosition());
                });
                imageView.setOnLongClickListener(v -> {
                    if (listener != null) listener.onItemLongClick(holder.getAdapterPosition());
                    return true;
                });
            } else {
                // Past the photos there is only the add cell, which exists while haveMoreItem is
                // set.
                imageView.setImageResource(R.mipmap.icon_photo_add_2);
                imageView.setOnClickListener(v -> {
                    if (listener != null) listener.onAddMoreClick();
                });
                // Clears a long-press listener left by a photo cell this view was recycled from.
                imageView.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 4 photos with haveMoreItem give 5 cells, without it 4.
            return photos.size() + (haveMoreItem ? 1 : 0);
        }
    }

    public interface OnActionListener {
        void onItemClick(int position);

        void onAddMoreClick();

        void onItemLongClick(int position);

        void onItemDelete(int position);

        void onItemPositionChange();
    }
}
