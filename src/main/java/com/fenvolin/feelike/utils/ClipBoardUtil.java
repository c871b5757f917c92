/*
 * Reads and empties the system clipboard through ClipboardManager; both methods return quietly
 * when the service is missing.
 */
package com.fenvolin.feelike.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * <pre>
 * desc   : 剪贴板
 * </pre>
 */
public class ClipBoardUtil {

    /**
     * The text of the first clip item, or "" when there is none.
     */
    public static String paste(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each check runs before the next one uses the clip, so a missing clip or a clip with no
        // items returns "" here.
        if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip() == null
                || manager.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // coerceToText gives text even for items holding a URI or an intent instead of plain text.
        CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void clear(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip is replaced by an empty plain-text one, not removed.
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
