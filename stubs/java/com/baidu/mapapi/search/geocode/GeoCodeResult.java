// Stand-in for the Baidu search SDK's forward geocoding result (the stand-in geocoder does only reverse geocoding).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
