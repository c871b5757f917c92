// Stand-in for the Baidu location SDK's client: the position comes from a setting, the address from the nearest place in the stand-in place list.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The position is read at each fix, first from the system property {@value #PROPERTY}, then from
 * the SharedPreferences file {@value #PREFS} key {@value #PREFS_KEY}, both "latitude,longitude"
 * in degrees (e.g. "22.5494,114.0661"). With neither set, or a value that does not parse, it is
 * {@value #DEFAULT_LOCATION} (深圳市民中心).
 */
public class LocationClient {
    public static final String PROPERTY = "stub.baidu.location";
    public static final String PREFS = "stub_settings";
    public static final String PREFS_KEY = "baidu_location";
    public static final String DEFAULT_LOCATION = "22.5494,114.0661";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            lastLocation = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(lastLocation);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts delivering fixes on the main thread, the first one at once. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix; 0 when it was queued, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(fix);
        handler.post(fix);
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private BDLocation locate() {
        LatLng point = parse(System.getProperty(PROPERTY));
        if (point == null) {
            point = parse(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS_KEY, null));
        }
        if (point == null) {
            point = parse(DEFAULT_LOCATION);
        }
        BDLocation location = new BDLocation();
        location.setLocType(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        if (option.needAddress) {
            PoiInfo place = PlaceList.nearest(point);
            location.setProvince(place.province);
            location.setCity(place.city);
            location.setDistrict(place.area);
            location.setAddrStr(place.address);
        }
        return location;
    }

    private static LatLng parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
