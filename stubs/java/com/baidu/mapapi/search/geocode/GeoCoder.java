// Stand-in for the Baidu search SDK's geocoder: reverse geocoding answers from the stand-in place list.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {
    /** Places this far from the point, in metres, are listed as nearby. */
    private static final double NEARBY_RADIUS_M = 50000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with the address of the nearest place and the places around the
     * point, nearest first. Returns false when the option has no point.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.mLocation == null) {
            return false;
        }
        List<PoiInfo> nearby = PlaceList.around(option.mLocation, NEARBY_RADIUS_M);
        PoiInfo nearest = PlaceList.nearest(option.mLocation);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation, nearest.address, nearby);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
