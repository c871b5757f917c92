// Stand-in for the NetEase IM SDK's recording formats; this recorder writes PCM WAV files.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    WAV(".wav");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
