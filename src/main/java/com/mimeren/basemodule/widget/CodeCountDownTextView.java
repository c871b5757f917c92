package com.mimeren.basemodule.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Get code" text: startCountDown disables it and counts COUNT_DOWN_SECONDS down in its text,
 * then restores the original text and enables it again.
 */
public class CodeCountDownTextView extends AppCompatTextView {

    public static final int COUNT_DOWN_SECONDS = 60;

    private CountDownTimer timer;
    private CharSequence normalText;

    public CodeCountDownTextView(Context context) {
        super(context);
    }

    public CodeCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeCountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        if (timer != null) {
            return;
        }
        normalText = getText();
        setEnabled(false);
        setText(COUNT_DOWN_SECONDS + "s");
        timer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        timer.start();
    }

    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
