/*
 * Shows a bottom popup with delete and cancel buttons, and forwards each press to an optional
 * BindClickListener after closing the popup. The content view is built in the constructor, the
 * PopupWindow on the first show call, and Builder creates the dialog for an Activity and attaches
 * a listener in one chain. A touch outside the popup closes it, and the activity window stays
 * dimmed while it is shown.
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

public class PhotoProcessDialog {

    private Context mContext;
    private Activity activity;
    private PopupWindow mPopupWindow;
    private TextView tvDelete;
    private TextView tvCancle;

    private ViewGroup mViewGroup;
    private View mView;

    private BindClickListener mBindClickListener;


    public PhotoProcessDialog(Context context) {
        this.mContext = context;
        // The cast requires an Activity; any other Context throws ClassCastException, and the
        // window is used for both the anchor and dimming.
        activity = (Activity) context;
        init();
    }

    private void init() {

        initView();
    }

    public PhotoProcessDialog setBindClickListener(BindClickListener bindClickListener) {
        this.mBindClickListener = bindClickListener;

        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_photo_process, null);

        mViewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        tvDelete = mView.findViewById(R.id.tvDelete);
        tvCancle = mView.findViewById(R.id.tvCancle);
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, either button only closes the popup.
                if (mBindClickListener != null)
                    mBindClickListener.onDeleteClick();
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
            // Together with the background drawable, this lets a touch outside the popup close it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full brightness whether a button or an outside touch closed the
                    // popup.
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
        private PhotoProcessDialog.BindClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public PhotoProcessDialog.Builder setOnSelectListener(PhotoProcessDialog.BindClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and its views; the listener may be null, which the click
         * handlers allow.
         */
        public PhotoProcessDialog build() {

            PhotoProcessDialog photoSelectorDialog = new PhotoProcessDialog(activity);
            photoSelectorDialog.setBindClickListener(listener);

            return photoSelectorDialog;
        }
    }


    /**
     * Listeners implement either the two button callbacks or select, where false means delete.
     */
    public interface BindClickListener {
        /**
         * Only delete reaches select, passing false; cancel's default does nothing, so a listener
         * overriding select alone never hears about cancel.
         */
        default void onDeleteClick() {
            select(false);
        }

        default void onCancle() {
        }

        default void select(boolean action) {
        }

    }

}
