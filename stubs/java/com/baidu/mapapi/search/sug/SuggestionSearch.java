// Stand-in for the Baidu search SDK's suggestion search: answers from the stand-in place list.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with the places matching the keyword; with citylimit, only those
     * in the option's city. Returns false when there is no keyword.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.mKeyword == null || option.mKeyword.isEmpty()) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
        for (PoiInfo poi : PlaceList.search(option.mKeyword)) {
            if (Boolean.TRUE.equals(option.mCityLimit) && !PlaceList.inCity(poi, option.mCity)) {
                continue;
            }
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.setKey(poi.name);
            info.setCity(poi.city);
            info.setDistrict(poi.area);
            info.setAddress(poi.address);
            info.setPt(poi.location);
            infos.add(info);
        }
        final SuggestionResult result = new SuggestionResult(infos);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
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
