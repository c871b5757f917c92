// Stand-in for the NetEase UIKit's "send location" action: opens a map app.
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;
import android.net.Uri;

public class LocationAction extends BaseAction {
    public LocationAction() {
        super("Location");
    }

    @Override
    public void onClick() {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")));
    }
}
