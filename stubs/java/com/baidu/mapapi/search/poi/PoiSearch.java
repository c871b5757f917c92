// Stand-in for the Baidu search SDK's POI search (the app only declares a field of this type).
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private PoiSearch() {
    }
}
