/*
 * Shows toasts one at a time on the main thread: callers on any thread pass text or a string
 * resource, the work is posted to the main looper when needed, and each request is queued as a
 * ToastContent. showUIToastCore takes the next item only when no toast is active, builds either a
 * plain text toast or one with an icon layout, and shows it after 200 ms. When that toast is
 * hidden, end clears the busy flag and pulls the next item, so the queue drains in order. Shared
 * static state is the context set by init, the queue, the set of queued texts, the busy flag and
 * the gravity and offsets used for every toast.
 */
package com.mimeren.basemodule.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.mimeren.basemodule.R;
import com.mimeren.basemodule.entity.ToastContent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 吐司工具类
 */
public class ToastUtils {
    /**
     * Only the application context is stored, so this static field does not hold an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * FIFO of pending toasts, read and written on the main thread by showUIToast and
     * showUIToastCore.
     */
    private static LinkedBlockingQueue<ToastContent> mToastQueue = new LinkedBlockingQueue<>();
    /**
     * A text is added when queued and removed by end once its toast is hidden.
     */
    private static Set<String> mToastSet = new HashSet<>();
    /**
     * True from the moment a toast is taken off the queue until it is hidden. While it is
     * set, further toasts wait in the queue.
     */
    private static boolean mIsShowSerialDialog;

    /**
     * Every getString and Toast uses mContext, so this has to run before any of them.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }


    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(String text, @DrawableRes int iconSrc) {
        showToast(text, Toast.LENGTH_LONG, iconSrc);
    }

    /**
     * Null or empty text is ignored. Gravity is reset to centre with no offset on every call, so a
     * value from setGravity lasts only until the next showToast.
     */
    public static void showToast(String text, int time, int iconSrc) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setGravity(Gravity.CENTER, 0, 0);
        // Toasts and their views are built on the main thread; from any other thread the work is
        // posted to the main looper.
        if (!isMainThread()) {
            post(() -> showUIToast(text, time, iconSrc));
        } else {
            showUIToast(text, time, iconSrc);
        }
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Creates a new Handler on each call, each bound to the main looper, so posted runnables run
     * on the main thread.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void showToast(@StringRes int id) {
        showToast(getString(id), Toast.LENGTH_SHORT , 0);
    }


    public static void showToast(@StringRes int id, int time) {
        showToast(getString(id), time, 0);
    }


    /**
     * formatArgs fill the resource's format specifiers; the short duration is used unless a time
     * is passed.
     */
    public static void showToast(@StringRes int id, Object... formatArgs) {
        showToast(getString(id, formatArgs), Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(@StringRes int id, int time, Object... formatArgs) {
        showToast(getString(id, formatArgs), time, 0);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return mContext.getResources().getString(resId, formatArgs);
    }


    /**
     * Enqueues only a text not already in mToastSet, then tries to start the queue.
     */
    private static void showUIToast(String text, int time) {
        if (!mToastSet.contains(text)) {
            mToastSet.add(text);
            mToastQueue.offer(new ToastContent(text, time));
            showUIToastCore();
        }
    }


    /**
     * Records the text in mToastSet and enqueues it, carrying the icon only when iconSrc is
     * nonzero, then asks showUIToastCore to start it if nothing is showing.
     */
    private static void showUIToast(String text, int time, int iconSrc) {
        if (!mToastSet.contains(text)) {
            mToastSet.add(text);
            if (iconSrc != 0) {
                mToastQueue.offer(new ToastContent(text, time, iconSrc));
            } else {
                mToastQueue.offer(new ToastContent(text, time));
            }
            showUIToastCore();
        } else {
            if (iconSrc != 0) {
                mToastQueue.offer(new ToastContent(text, time, iconSrc));
            } else {
                mToastQueue.offer(new ToastContent(text, time));
            }
            showUIToastCore();
        }
    }


    private static void showUIToastCore() {
        // A toast is active; end will call back here once it is hidden.
        if (mIsShowSerialDialog) {
            return;
        }

        try {
            // poll returns null on an empty queue instead of blocking, which ends the chain.
            final ToastContent content = mToastQueue.poll();
            if (content == null) {
                return;
            }

            // Set before the toast is built so calls arriving meanwhile wait in the queue.
            mIsShowSerialDialog = true;

            if (content.getIconSrc() == 0) {
                Toast toast = Toast.makeText(mContext, content.getText(), content.getTime());
                toast.setGravity(gravity, xOffSet, yOffSet);
                toast.setText(content.getText());
                // The hidden listener is registered before show so the end of this toast reaches
                // end.
                endWhenHidden(toast, content);

                // A toast from makeText can have no view on newer APIs, hence the null check
                // before setting locale text direction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && toast.getView() != null) {
                    toast.getView().setTextDirection(View.TEXT_DIRECTION_LOCALE);
                }

                // Showing is delayed by 200 ms on the main looper.
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 200);
            } else {

                // The toast_icon layout supplies the message text view and the icon view.
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.toast_icon, null);
                TextView tvMsg = contentView.findViewById(R.id.tvMsg);
                ImageView ivIcon = contentView.findViewById(R.id.ivIcon);

                tvMsg.setText(content.getText());
                if (content.getIconSrc() == 0) {
                    ivIcon.setVisibility(View.GONE);
                } else {
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(content.getIconSrc());
                }

                // A toast given a view through setView has one, so endWhenHidden takes its
                // detach-listener path here.
                Toast toast = new Toast(mContext);
                toast.setGravity(gravity, xOffSet, yOffSet);
                toast.setDuration(content.getTime());
                toast.setView(contentView);
                endWhenHidden(toast, content);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    toast.getView().setTextDirection(View.TEXT_DIRECTION_LOCALE);
                }

                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 200);
            }


        } catch (Exception e) {
            // Clearing the flag lets the next request start even though this one failed; its item
            // is already off the queue.
            mIsShowSerialDialog = false;
            e.printStackTrace();
        }
    }

    /**
     * The toast ends when it is hidden: a text toast without a view (API 30 and up) reports that
     * through its callback, any other toast by its view detaching.
     */
    private static void endWhenHidden(Toast toast, final ToastContent content) {
        // On API 30 and up a text toast may have no view to observe, so the Toast.Callback hidden
        // event is used instead.
        if (toast.getView() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            toast.addCallback(new Toast.Callback() {
                @Override
                public void onToastHidden() {
                    end(content);
                }
            });
        } else {
            toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching from the window is when the toast leaves the screen.
                    end(content);
                }
            });
        }
    }

    /**
     * Ends the current toast: the flag and set entry are released, and the next queued toast is
     * started.
     */
    private static void end(ToastContent content) {
        // The flag must be cleared before showUIToastCore runs, or it would return at once and the
        // queue would stall.
        mIsShowSerialDialog = false;
        mToastSet.remove(content.getText());
        showUIToastCore();
    }


    /**
     * Stored in static fields and read when each toast is built, not when it is queued.
     */
    public static void setGravity(int gravity, int xOffset, int yOffSet) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffSet = xOffset;
        ToastUtils.yOffSet = yOffSet;
    }

    private static int gravity = Gravity.CENTER;
    private static int xOffSet = 0;
    private static int yOffSet = 0;


    public static void setBgColor(int resId) {
    }
}
