// Stand-in for the album library's picker view: toolbar, grid of the current folder, check count.
package com.yanzhenjie.album.app.album;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toolbar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.impl.OnCheckedClickListener;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.mvp.ActivitySource;
import com.yanzhenjie.album.mvp.BaseView;

public class AlbumView extends BaseView<Contract.AlbumPresenter> {
    protected Toolbar mToolbar;
    protected RecyclerView mRecyclerView;
    protected AlbumAdapter mAdapter;
    /** The most files that may be checked. */
    protected int limitCount;
    private MenuItem mCompleteMenu;

    public AlbumView(ActivitySource source, final Contract.AlbumPresenter presenter) {
        super(source, presenter);
        mToolbar = source.getToolbar();
        mRecyclerView = source.findView(R.id.recycler_view);
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickFolderSwitch();
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        mCompleteMenu = menu.add("完成");
        mCompleteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {
        if (item == mCompleteMenu) {
            getPresenter().complete();
        }
    }

    public void setupViews(Widget widget, int columnCount, boolean hasCamera, int limitCount) {
        this.limitCount = limitCount;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        setupAdapter(widget, hasCamera, columnCount);
    }

    protected void setupAdapter(Widget widget, boolean hasCamera, int columnCount) {
        mAdapter = new AlbumAdapter(getContext(), hasCamera, columnCount, widget.getMediaItemCheckSelector(), 0);
        mAdapter.setAddClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                getPresenter().clickCamera(v);
            }
        });
        mAdapter.setCheckedClickListener(new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(CompoundButton button, int position) {
                getPresenter().tryCheckItem(button, position);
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

    /** Shows whether the folder list is open; this style has no arrow. */
    public void setArrow(int resource) {
    }

    public void setCheckedCount(int checkedCount) {
        if (mCompleteMenu != null) {
            mCompleteMenu.setTitle(limitCount == Integer.MAX_VALUE ? "完成(" + checkedCount + ")"
                    : "完成(" + checkedCount + "/" + limitCount + ")");
        }
        mAdapter.setMax(checkedCount >= limitCount);
        mAdapter.setSelectCount(checkedCount);
    }

    public void bindAlbumFolder(AlbumFolder albumFolder) {
        setTitle(albumFolder.getName());
        mAdapter.setAlbumFiles(albumFolder.getAlbumFiles());
        mRecyclerView.scrollToPosition(0);
    }

    /** The files changed outside the grid (camera, preview). */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
