// Stand-in for the NetEase UIKit's "more" panel action: a titled entry that runs against the chat activity.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;

public abstract class BaseAction {
    /** Result codes of the pickers the actions start. */
    protected static final int REQUEST_IMAGE = 0x4e01;
    protected static final int REQUEST_VIDEO = 0x4e02;

    private final String title;
    private Activity activity;

    protected BaseAction(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onClick();
}
