// Stand-in for the Baidu location SDK's client options.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "bd09ll";
    int scanSpan;
    boolean needAddress;
    boolean openGps;

    /** "bd09ll" (default) or "gcj02"; the stand-in's positions are taken as given. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000, one fix per start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether fixes carry province, city, district and address. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
