// Stand-in for the NetEase UIKit's emoji set: text tags such as "[微笑]" shown as unicode emoji.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

public class EmojiManager {
    /** Tag, emoji. */
    private static final String[][] EMOJI = {
            {"[微笑]", "\uD83D\uDE0A"}, {"[大笑]", "\uD83D\uDE04"}, {"[流泪]", "\uD83D\uDE22"},
            {"[生气]", "\uD83D\uDE20"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[害羞]", "\uD83D\uDE33"},
            {"[睡觉]", "\uD83D\uDE34"}, {"[爱心]", "\u2764\uFE0F"}, {"[点赞]", "\uD83D\uDC4D"},
            {"[OK]", "\uD83D\uDC4C"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[再见]", "\uD83D\uDC4B"},
    };

    public static int getCount() {
        return EMOJI.length;
    }

    public static String getTag(int index) {
        return EMOJI[index][0];
    }

    public static String getEmoji(int index) {
        return EMOJI[index][1];
    }

    /** The text with each known tag drawn as its emoji; the text itself keeps the tags. */
    public static CharSequence getDisplaySpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        addSpans(spannable, 0, spannable.length());
        return spannable;
    }

    /** Covers the tags that lie in [start, end) and have no emoji span yet. */
    static void addSpans(Spannable text, int start, int end) {
        String s = text.toString();
        for (String[] emoji : EMOJI) {
            for (int i = s.indexOf(emoji[0], start); i >= 0 && i + emoji[0].length() <= end;
                 i = s.indexOf(emoji[0], i + 1)) {
                if (text.getSpans(i, i + emoji[0].length(), EmojiSpan.class).length == 0) {
                    text.setSpan(new EmojiSpan(emoji[1]), i, i + emoji[0].length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /** Draws the emoji in place of the tag it covers. */
    static class EmojiSpan extends ReplacementSpan {
        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
