/*
 * Immutable pair of int values, resourceId and nameSrc, set once in the constructor; getName
 * returns nameSrc.
 */
package com.fenvolin.feelike.user.bean;

public class PhotoCaseBean {
    private int resourceId;
    private int nameSrc;

    public PhotoCaseBean(int resourceId, int nameSrc) {
        this.resourceId = resourceId;
        this.nameSrc = nameSrc;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getName() {
        return nameSrc;
    }
}
