// Stand-in for the album library's picker grid: an optional camera tile, then one square tile per image with a check box.
package com.yanzhenjie.album.app.album;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnCheckedClickListener;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 1;
    /**
     * Only two tile types exist here, the camera tile and the image tile. The library's adapter
     * also has a video tile type that shows the clip's duration, so any video file in the list
     * gets an image tile.
     */
    private static final int TYPE_IMAGE = 2;

    private final Context context;
    private final boolean hasCamera;
    private final int columnCount;
    private final ColorStateList selector;
    private final int viewType;
    private List<AlbumFile> albumFiles = new ArrayList<>();
    private OnItemClickListener addClickListener;
    private OnItemClickListener itemClickListener;
    private OnCheckedClickListener checkedClickListener;
    private boolean max;

    /**
     * viewType 1 (chat style) disables the unchecked tiles while the selection is full; with 0
     * they stay enabled and the presenter turns a check down.
     */
    public AlbumAdapter(Context context, boolean hasCamera, int columnCount, ColorStateList selector, int viewType) {
        this.context = context;
        this.hasCamera = hasCamera;
        this.columnCount = columnCount;
        this.selector = selector;
        this.viewType = viewType;
    }

    public void setAlbumFiles(List<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles;
        notifyDataSetChanged();
    }

    /** Listener of the camera tile. */
    public void setAddClickListener(OnItemClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /** Listener of the image tiles; the position is the file's index. */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Listener of the check boxes; the position is the file's index. */
    public void setCheckedClickListener(OnCheckedClickListener checkedClickListener) {
        this.checkedClickListener = checkedClickListener;
    }

    /** The checked count changed: the tiles are bound again, so the check marks follow. */
    public void setSelectCount(int selectCount) {
        notifyDataSetChanged();
    }

    /** Whether the selection is full; read when the tiles are bound. */
    public void setMax(boolean max) {
        this.max = max;
    }

    @Override
    public int getItemViewType(int position) {
        return hasCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return albumFiles.size() + (hasCamera ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Tiles are built in code here, while the library's adapter inflates its item layouts from
        // resources. Each tile's height is the screen width divided by the column count, so 1080
        // px over 4 columns gives 270 px, with max(1, 270 / 60) = 4 px of padding on each side.
        int size = context.getResources().getDisplayMetrics().widthPixels / columnCount;
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        int gap = Math.max(1, size / 60);
        tile.setPadding(gap, gap, gap, gap);
        if (type == TYPE_CAMERA) {
            TextView camera = new TextView(context);
            camera.setText("拍照");
            camera.setTextColor(Color.WHITE);
            camera.setGravity(Gravity.CENTER);
            camera.setBackgroundColor(Color.parseColor("#FF5A5A5A"));
            tile.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addClickListener != null) {
                        addClickListener.onItemClick(v, 0);
                    }
                }
            });
            return new CameraHolder(tile);
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CheckBox check = new CheckBox(context);
        check.setButtonTintList(selector);
        tile.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new ImageHolder(tile, image, check);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraHolder) {
            return;
        }
        final ImageHolder imageHolder = (ImageHolder) holder;
        final int index = hasCamera ? position - 1 : position;
        AlbumFile albumFile = albumFiles.get(index);
        Album.getAlbumConfig().getAlbumLoader().load(imageHolder.image, albumFile);
        imageHolder.check.setChecked(albumFile.isChecked());
        boolean enabled = viewType != 1 || !max || albumFile.isChecked();
        imageHolder.check.setEnabled(enabled);
        imageHolder.image.setAlpha(enabled ? 1f : 0.4f);
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, index);
                }
            }
        });
        imageHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedClickListener != null) {
                    checkedClickListener.onCheckedClick(imageHolder.check, index);
                }
            }
        });
    }

    private static class CameraHolder extends RecyclerView.ViewHolder {
        CameraHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        ImageHolder(View itemView, ImageView image, CheckBox check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }
}
