/*
 * Two opt-in behaviours are added to a plain button: a click wrapper that drops taps arriving
 * within THROTTLE_TIME of the last accepted tap, and enablement tied to a group of EditTexts.
 * Enablement is recomputed once when the fields are bound and again after every text change in any
 * of them.
 */
package com.mimeren.basemodule.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose throttle listener ignores taps that come within THROTTLE_TIME ms of the last
 * accepted one, so a double tap does not submit twice.
 */
public class ThrottleButton extends AppCompatButton {

    public static final long THROTTLE_TIME = 1000;

    /**
     * Starting one window below zero lets the first tap pass: elapsedRealtime is never negative,
     * so now - (-1000) is at least 1000.
     */
    private long lastClickTime = -THROTTLE_TIME;

    public ThrottleButton(Context context) {
        super(context);
    }

    public ThrottleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThrottleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnThrottleClickListener(final View.OnClickListener listener) {
        // This replaces any click listener set earlier, and a null listener still moves the
        // throttle window.
        setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < THROTTLE_TIME) {
                return;
            }
            // Only accepted taps move the window, so taps at 0, 600 and 1100 ms fire at 0 and 1100
            // ms: 600 - 0 is under 1000, and 1100 - 0 is not.
            lastClickTime = now;
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * The button is enabled only while every one of edits holds some text.
     */
    public void bindEditText(final EditText... edits) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setEnabled(allFilled(edits));
            }
        };
        // All fields share one watcher, and each call adds another watcher without removing
        // earlier ones.
        for (EditText edit : edits) {
            edit.addTextChangedListener(watcher);
        }
        // With no fields, allFilled returns true and the button is enabled; a null text counts as
        // empty.
        setEnabled(allFilled(edits));
    }

    private static boolean allFilled(EditText... edits) {
        for (EditText edit : edits) {
            if (TextUtils.isEmpty(edit.getText())) {
                return false;
            }
        }
        return true;
    }
}
