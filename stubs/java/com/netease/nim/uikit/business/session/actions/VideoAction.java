// Stand-in for the NetEase UIKit's "send video" action: opens the system video picker.
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

public class VideoAction extends BaseAction {
    public VideoAction() {
        super("Video");
    }

    @Override
    public void onClick() {
        getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO);
    }
}
