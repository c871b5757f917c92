// Stand-in for the NetEase UIKit's emoji text helper.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.Editable;
import android.widget.TextView;

public class MoonUtil {
    /** Sets the text with its emoji tags drawn as emoji; align is the vertical alignment (0: baseline, the only one drawn here). */
    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        textView.setText(EmojiManager.getDisplaySpannable(context, value));
    }

    /**
     * After an edit at start (count characters), draws the tags in the edited text as emoji. A typed "]" can complete
     * a tag that began before start, so the whole text is scanned; tags already drawn are left alone.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        EmojiManager.addSpans(editable, 0, editable.length());
    }
}
