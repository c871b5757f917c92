// Stand-in for the Baidu search SDK's suggestion result.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Wraps the list that SuggestionSearch builds from PlaceList matches; SuggestionInfo holds a
 * place's key, city, district, address and point.
 */
public class SuggestionResult {
    private final List<SuggestionInfo> allSuggestions;

    SuggestionResult(List<SuggestionInfo> allSuggestions) {
        this.allSuggestions = allSuggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }

    public static class SuggestionInfo {
        private String key;
        private String city;
        private String district;
        private String address;
        private LatLng pt;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LatLng getPt() {
            return pt;
        }

        public void setPt(LatLng pt) {
            this.pt = pt;
        }
    }
}
