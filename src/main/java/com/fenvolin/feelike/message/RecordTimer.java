/*
 * Text view that counts recording seconds. start shows the first second at once and then ticks
 * every second on the main thread. cancelText switches the label to a cancel prompt from the next
 * tick, and stop ends the ticking without changing the text.
 */
package com.fenvolin.feelike.message;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RecordTimer extends AppCompatTextView {
    private Disposable disposable;
    private int second;
    private boolean cancel;

    public RecordTimer(Context context) {
        super(context);
    }

    public RecordTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // Disposing any running ticker first stops a repeated start from running two counters on
        // the same label.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        second = 1;
        this.setText("录音中" + second + "s");
        // The interval first fires after one second, so the label reads 1s at start and 2s after
        // the first tick.
        disposable = Observable.interval(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        second++;
                        // The flag is read only on each tick, so the label changes up to a second
                        // after cancelText.
                        if (cancel) {
                            setText("取消发送");
                        } else {
                            setText("录音中" + second + "s");
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public void reset() {
        // Zeroes the counter only; the label and any running ticker are left as they are.
        second = 0;
    }

    public void stop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void cancelText(boolean cancel) {
        this.cancel = cancel;
    }
}
