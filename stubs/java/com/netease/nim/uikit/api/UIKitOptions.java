// Stand-in for the NetEase UIKit's options (plain holder).
package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.media.record.RecordType;

public class UIKitOptions {
    /** Longest chat input, counted by StringUtil.counterChars. */
    public int maxInputTextLength = 5000;
    public RecordType audioRecordType = RecordType.WAV;
}
