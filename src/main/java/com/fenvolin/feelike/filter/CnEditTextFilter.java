package com.fenvolin.feelike.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.mimeren.basemodule.utils.TextUtil;

/**
 * <pre>
 * desc   : 中文算2个字符的长度限制
 * </pre>
 * Counts with TextUtil.getCharCount, where a Chinese character is 2 and anything else 1. Typed text
 * that would pass maxLen is cut to what still fits.
 */
public class CnEditTextFilter implements InputFilter {

    private final int maxLen;

    public CnEditTextFilter(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int room = maxLen - TextUtil.getCharCount(kept);
        if (TextUtil.getCharCount(source.subSequence(start, end).toString()) <= room) {
            return null;
        }
        int cut = start;
        while (cut < end && TextUtil.getCharCount(source.subSequence(start, cut + 1).toString()) <= room) {
            cut++;
        }
        return source.subSequence(start, cut);
    }
}
