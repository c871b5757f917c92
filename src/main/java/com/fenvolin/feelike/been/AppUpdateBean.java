/*
 * Holds the answer of an update check: version, change log, download address and force flag, each
 * behind a plain getter and setter named after its snake_case field.
 */
package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 版本更新信息
 * </pre>
 * force 1 means the update cannot be skipped.
 */
public class AppUpdateBean {

    /**
     * A plain int, so it reads 0 when never set.
     */
    private int force;
    private String version;
    private String change_log;
    private String download_url;

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChange_log() {
        return change_log;
    }

    public void setChange_log(String change_log) {
        this.change_log = change_log;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
