/*
 * Pairs an occupation category's name with the occupation names under it. The getters return the
 * stored references, so occupationList is null until set and callers share the list.
 */
package com.fenvolin.feelike.been;

import java.util.List;

/**
 * <pre>
 * desc   : 职业类别及其职业
 * </pre>
 */
public class OccupationBean {

    private String name;
    private List<String> occupationList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getOccupationList() {
        return occupationList;
    }

    public void setOccupationList(List<String> occupationList) {
        this.occupationList = occupationList;
    }
}
