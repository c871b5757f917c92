// Stand-in for the NetEase UIKit's "send picture" action: opens the system image picker.
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

public class ImageAction extends BaseAction {
    public ImageAction() {
        super("Picture");
    }

    @Override
    public void onClick() {
        getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }
}
