/*
 * Shows a bottom popup with a replace action and a cancel button, and forwards each press to an
 * optional BindClickListener after closing the popup. The content view is built in the
 * constructor, the PopupWindow on the first show call, and Builder creates the dialog for an
 * Activity and attaches a listener in one chain. Touches outside the popup are not set to close
 * it, and while it is shown the activity window is dimmed.
 */
package com.fenvolin.feelike.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.feelike.R;

public class PhotoAuthProcessDialog {

    private Context mContext;
    private Activity activity;
    private PopupWindow mPopupWindow;
    private TextView tvReplaceAuth;
    private TextView tvCancle;

    private ViewGroup mViewGroup;
    private View mView;

    private BindClickListener mBindClickListener;


    public PhotoAuthProcessDialog(Context context) {
        this.mContext = context;
        // The cast requires an Activity; any other Context throws ClassCastException, and the
        // window is used for both the anchor and dimming.
        activity = (Activity) context;
        init();
    }

    private void init() {

        initView();
    }

    public PhotoAuthProcessDialog setBindClickListener(BindClickListener bindClickListener) {
        this.mBindClickListener = bindClickListener;

        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_photo_auth_process, null);

        mViewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        tvReplaceAuth = mView.findViewById(R.id.tvReplaceAuth);
        tvCancle = mView.findViewById(R.id.tvCancle);
        tvReplaceAuth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, either button only closes the popup.
                if (mBindClickListener != null)
                    mBindClickListener.onReplaceAuthLife();
            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBindClickListener != null)
                    mBindClickListener.onCancle();
            }
        });
    }


    public void show() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            // Outside touches do not close this popup, unlike PhotoProcessDialog, so its buttons
            // are the way out.
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full brightness whichever way the popup closes.
                    backgroundAlpha(1.f);
                }
            });
        }
        // A second show call while visible closes the popup instead of showing it again.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public void dismiss() {
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static class Builder {
        private Activity activity;
        private PhotoAuthProcessDialog.BindClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public PhotoAuthProcessDialog.Builder setOnSelectListener(PhotoAuthProcessDialog.BindClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and its views; the listener may be null, which the click
         * handlers allow.
         */
        public PhotoAuthProcessDialog build() {

            PhotoAuthProcessDialog photoSelectorDialog = new PhotoAuthProcessDialog(activity);
            photoSelectorDialog.setBindClickListener(listener);

            return photoSelectorDialog;
        }
    }


    /**
     * Listeners implement either the two button callbacks or select for the action button.
     */
    public interface BindClickListener {
        /**
         * The default forwards to select, so a listener may override select alone; overriding this
         * method means select is not called.
         */
        default void onReplaceAuthLife() {
            select();
        }

        default void onCancle() {
        }

        default void select() {
        }

    }

}
