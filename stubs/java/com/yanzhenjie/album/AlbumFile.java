// Stand-in for the album library's picked file.
package com.yanzhenjie.album;

/**
 * Unlike the library's Parcelable AlbumFile, this stub is not Parcelable and keeps only these
 * fields.
 */
public class AlbumFile {
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Seconds since the epoch. */
    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
