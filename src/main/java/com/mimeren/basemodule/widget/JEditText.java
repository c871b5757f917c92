package com.mimeren.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that hands out its text as a trimmed String.
 */
public class JEditText extends AppCompatEditText {

    public JEditText(Context context) {
        super(context);
    }

    public JEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text without leading and trailing blanks; null when there is no text object.
     */
    public String getTextString() {
        return getText() == null ? null : getText().toString().trim();
    }
}
