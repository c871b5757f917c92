// Stand-in for the album library's MVP view base: the presenter, the source's toolbar and its menu.
package com.yanzhenjie.album.mvp;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;

public class BaseView<P> {
    private final ActivitySource mSource;
    private final P mPresenter;

    public BaseView(ActivitySource source, P presenter) {
        mSource = source;
        mPresenter = presenter;
        Toolbar toolbar = source.getToolbar();
        if (toolbar != null && source.hasMenu()) {
            onCreateOptionsMenu(toolbar.getMenu());
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onOptionsItemSelected(item);
                    return true;
                }
            });
        }
    }

    public final P getPresenter() {
        return mPresenter;
    }

    public Context getContext() {
        return mSource.getContext();
    }

    public void setTitle(String title) {
        if (mSource.getToolbar() != null) {
            mSource.getToolbar().setTitle(title);
        }
    }

    public void setHomeAsUpIndicator(int drawableId) {
        if (mSource.getToolbar() != null) {
            mSource.getToolbar().setNavigationIcon(drawableId);
        }
    }

    public int getColor(int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    public void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void onCreateOptionsMenu(Menu menu) {
    }

    protected void onOptionsItemSelected(MenuItem item) {
    }
}
