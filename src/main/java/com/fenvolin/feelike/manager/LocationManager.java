/*
 * Wraps one Baidu LocationClient for the whole app. init builds it with bd09ll coordinates and
 * addresses and routes every fix to onLocation. Each start runs the client until onLocation stops
 * it, so one start yields one fix. Callers of getLocation wait in a queue and are all answered by
 * the next fix, with the location or null. A GPS or network fix is also kept as the current
 * location and, for a logged-in user, sent to the server in the background. init must run first;
 * before it, startGetLocation returns at once.
 */
package com.fenvolin.feelike.manager;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.net.AppDataService;
import com.mimeren.basemodule.network.RetrofitManger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * <pre>
 * desc   : 百度定位
 * </pre>
 * Takes one fix per startGetLocation, keeps the last good one as the current location and, when
 * logged in, sends it to the server.
 */
public class LocationManager {

    public interface GetLocationResult {
        /**
         * Gets null when the fix failed.
         */
        void onLocationGet(BDLocation bdLocation);
    }

    private static final LocationManager INSTANCE = new LocationManager();

    private LocationClient client;
    private BDLocation currentLocation;
    /**
     * Callbacks waiting for the next fix; each is called once and then removed.
     */
    private final List<GetLocationResult> waiting = new ArrayList<>();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's own latitude and longitude system, so the coordinates stored and
        // uploaded are in that system.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onLocation(location);
            }
        });
    }

    /**
     * Does nothing before init. The client stops again after each fix.
     */
    public void startGetLocation() {
        if (client == null) {
            return;
        }
        client.start();
    }

    /**
     * Null until a fix has succeeded.
     */
    public BDLocation getCurrentLocation() {
        return currentLocation;
    }

    public void getLocation(Context context, GetLocationResult result) {
        // Several calls made before a fix arrives all share that one fix.
        waiting.add(result);
        startGetLocation();
    }

    private void onLocation(BDLocation location) {
        // Stopped first so that each start yields a single fix.
        client.stop();
        // Only GPS and network fix types count. Any other type, or a null location, gives the
        // callbacks null and keeps the previous current location.
        boolean good = location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation);
        if (good) {
            currentLocation = location;
            if (UserInfoManager.getInstance().isLogin()) {
                RetrofitManger.getInstance().getService(AppDataService.class)
                        .uploadLocation(location.getLongitude(), location.getLatitude())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> {
                        }, Throwable::printStackTrace);
            }
        }
        // Copied and cleared before calling out, so a callback that calls getLocation again waits
        // for the next fix instead of this one, and the loop never runs over a list being changed.
        List<GetLocationResult> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (GetLocationResult callback : callbacks) {
            callback.onLocationGet(good ? location : null);
        }
    }
}
