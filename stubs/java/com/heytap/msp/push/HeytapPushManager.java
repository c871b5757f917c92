// Stand-in for the Heytap (Oppo) push manager; it registers nothing.
package com.heytap.msp.push;

import android.content.Context;
import android.util.Log;

public class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
        if (debug) {
            Log.d("HeytapPushManager", "init");
        }
    }
}
