// Stand-in for the NetEase UIKit's string helpers.
package com.netease.nim.uikit.common.util.string;

public class StringUtil {
    /** Number of characters, counting an emoji or other surrogate pair as one. */
    public static int counterChars(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** The text without any whitespace. */
    public static String removeBlanks(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }
}
