/*
 * Pairs a province name with the names of its cities. The getters return the stored references, so
 * cityList is null until set and callers share the same list.
 */
package com.fenvolin.feelike.been;

import java.util.List;

/**
 * <pre>
 * desc   : 省份及其城市
 * </pre>
 */
public class LocationBean {

    private String name;
    private List<String> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCityList() {
        return cityList;
    }

    public void setCityList(List<String> cityList) {
        this.cityList = cityList;
    }
}
