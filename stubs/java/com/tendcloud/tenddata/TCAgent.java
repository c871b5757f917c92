// Stand-in for the TalkingData analytics agent: sends nothing, logs its calls when LOG_ON.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context context) {
        if (LOG_ON) {
            Log.d("TCAgent", "init");
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        if (LOG_ON) {
            Log.d("TCAgent", "setReportUncaughtExceptions " + report);
        }
    }
}
