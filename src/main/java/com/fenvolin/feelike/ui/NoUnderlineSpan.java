package com.fenvolin.feelike.ui;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Laid over link text so its links show without an underline.
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
