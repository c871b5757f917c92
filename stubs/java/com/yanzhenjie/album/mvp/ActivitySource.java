// Stand-in for the album library's view source: the screen's activity and its toolbar (R.id.toolbar).
package com.yanzhenjie.album.mvp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toolbar;

import com.yanzhenjie.album.R;

public class ActivitySource {
    private final Activity activity;
    private final Toolbar toolbar;

    public ActivitySource(Activity activity) {
        this.activity = activity;
        this.toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySource.this.activity.onBackPressed();
                }
            });
        }
    }

    public Context getContext() {
        return activity;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public <V extends View> V findView(int id) {
        return activity.findViewById(id);
    }

    /** Whether the toolbar carries the view's menu. */
    public boolean hasMenu() {
        return true;
    }
}
