// Stand-in for the album fork's chat-style source: its screen completes with a finish button, so the toolbar carries no menu.
package com.yanzhenjie.album.mvp;

import android.app.Activity;

public class ActivitySourceChat extends ActivitySource {
    public ActivitySourceChat(Activity activity) {
        super(activity);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
