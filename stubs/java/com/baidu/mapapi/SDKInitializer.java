// Stand-in for the Baidu map SDK's initializer: the stand-ins need no set-up, so it only keeps the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType sCoordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
