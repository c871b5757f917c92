/*
 * Shows the album grid in the chat style on top of AlbumView, wrapped in an ActivitySourceChat.
 * Grid events (camera cell, checkbox, item tap) and the finish button all go to the presenter.
 * Each new checked count is shown on the finish button and passed to the adapter. setCheckedCount
 * uses mAdapter, which setupAdapter creates here, so the adapter must be set up before counts
 * arrive.
 */
package com.yanzhenjie.album.app.album;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.impl.OnCheckedClickListener;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.mvp.ActivitySourceChat;

/**
 * <p>
 * Implemented the album interface.
 * </p>
 */
class AlbumViewChat extends AlbumView {

    private ActivitySourceChat sourceChat;
    private ImageView arrow;
    private Button mBtnFinish;

    /**
     * Both views are looked up in the activity layout and may be null, so later code checks them
     * before use. The toolbar title set here is replaced by the folder name in bindAlbumFolder.
     */
    public AlbumViewChat(Activity activity, final Contract.AlbumPresenter presenter) {
        super(new ActivitySourceChat(activity), presenter);

        this.arrow = activity.findViewById(R.id.iv_menu);
        mBtnFinish = activity.findViewById(R.id.btn_finish);
        mToolbar.setTitle("相册选择");
        if (mBtnFinish!=null){
            mBtnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.complete();
                }
            });
        }
    }

    @Override
    public void setArrow(int resource) {
        if (this.arrow != null) {
            this.arrow.setImageResource(resource);
        }
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setupAdapter(Widget widget, boolean hasCamera, int columnCount) {
        // A new adapter is created on each call, so the three listeners below are attached again
        // every time. Its select count and max flag are only pushed later by setCheckedCount.
        mAdapter = new AlbumAdapter(getContext(), hasCamera, columnCount, widget.getMediaItemCheckSelector(), 1);
        mAdapter.setAddClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                getPresenter().clickCamera(v);
            }
        });
        mAdapter.setCheckedClickListener(new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton itemView, int position) {
                getPresenter().tryCheckItem(itemView, position);
            }
        });
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                getPresenter().tryPreviewItem(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setCheckedCount(int checkedCount) {
        if (mBtnFinish!=null){
            // Zero checked disables the button and drops the count from its label. With 3 checked,
            // the button is enabled and the label ends in (3).
            mBtnFinish.setEnabled(checkedCount>0);
            if (checkedCount>0){
                mBtnFinish.setText("确定("+checkedCount+")");
            }else {
                mBtnFinish.setText("确定");
            }
        }
        mAdapter.setSelectCount(checkedCount);
        // The max flag is set only on exact equality: with limitCount 9, a count of 9 sets it and
        // 8 clears it.
        if (checkedCount == limitCount)
            mAdapter.setMax(true);
        else
            mAdapter.setMax(false);
    }

    @Override
    public void bindAlbumFolder(AlbumFolder albumFolder) {
        super.bindAlbumFolder(albumFolder);
        setTitle(albumFolder.getName());
    }
}
