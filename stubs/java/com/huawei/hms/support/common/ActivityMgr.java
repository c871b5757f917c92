// Stand-in for the Huawei HMS activity manager (push set-up); with no HMS push there is nothing to track.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    public void init(Application application) {
    }
}
