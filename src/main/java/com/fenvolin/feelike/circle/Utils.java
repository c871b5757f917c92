/*
 * Tells whether two Baidu map coordinates have exactly equal latitude and longitude; neither
 * argument may be null.
 */
package com.fenvolin.feelike.circle;

import com.baidu.mapapi.model.LatLng;

/**
 * - Decription: Utils class
 */
public class Utils {

    /**
     * 判断经纬度是否相等
     */
    public static boolean isLatlngEqual(LatLng oldLatlng, LatLng newLatlng) {
        return oldLatlng.latitude == newLatlng.latitude && oldLatlng.longitude == newLatlng.longitude;
    }
}
