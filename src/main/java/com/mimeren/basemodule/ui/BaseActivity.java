package com.mimeren.basemodule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.listener.CommonListener;
import com.mimeren.basemodule.utils.ToastUtils;

/**
 * Base screen: sets the layout from getLayoutId, then calls initView and initData. It styles the
 * status bar, hides the soft keyboard on taps outside the focused EditText, and receives the
 * BaseSdk common callbacks (network, user loaded, login invalid) from create to destroy.
 */
public abstract class BaseActivity extends BaseAppCompatActivity implements CommonListener {

    private static final int STATUS_BAR_GREY = Color.parseColor("#F5F5F5");

    public String TAG = getClass().getSimpleName();

    protected abstract int getLayoutId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    protected abstract void initData();

    public abstract void showDialog();

    public abstract void hideDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        resetStatusBar(isFull());
        BaseSdk.addCommonListener(this);
        // A screen re-created from saved state may restart the app instead (see
        // onSaveInstanceStateNotNull); it is then left uninitialised.
        if (savedInstanceState != null && !onSaveInstanceStateNotNull()) {
            return;
        }
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        BaseSdk.removeCommonListener(this);
        super.onDestroy();
    }

    /**
     * true: the content is laid out under a transparent status bar.
     */
    public boolean isFull() {
        return false;
    }

    /**
     * true: grey status bar (when not full screen).
     */
    public boolean isGrey() {
        return false;
    }

    /**
     * true: black status bar (when not full screen).
     */
    public boolean isBlack() {
        return false;
    }

    /**
     * Called when the screen is re-created with saved state. Returning false means the screen
     * has restarted the app itself, and initView and initData are skipped.
     */
    public boolean onSaveInstanceStateNotNull() {
        return true;
    }

    /**
     * full: a transparent status bar over the content, with white icons. Otherwise the bar is
     * white, grey (isGrey) or black (isBlack), with dark icons on the light colours.
     */
    public void resetStatusBar(boolean full) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        boolean lightBar;
        if (full) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
            lightBar = false;
        } else if (isBlack()) {
            window.setStatusBarColor(Color.BLACK);
            lightBar = false;
        } else {
            window.setStatusBarColor(isGrey() ? STATUS_BAR_GREY : Color.WHITE);
            lightBar = true;
        }
        if (lightBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public void startToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showErrorToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    /**
     * true when a touch at event lies outside the focused view v and that view is an EditText.
     */
    public boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            float x = event.getX();
            float y = event.getY();
            return x < location[0] || x > location[0] + v.getWidth()
                    || y < location[1] || y > location[1] + v.getHeight();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void networkLost() {
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void loadUserSuccess() {
    }

    @Override
    public void loginInvalid(String msg) {
    }
}
