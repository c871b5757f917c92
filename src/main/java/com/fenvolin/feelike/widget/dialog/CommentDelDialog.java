/*
 * Shows a two-button PopupWindow at the bottom of an activity and dims the window while it is
 * open. The constructor inflates the layout and wires both buttons; show creates the popup on
 * first use and afterwards toggles it; Builder is a shorter way to create one with its listener
 * already set.
 */
package com.fenvolin.feelike.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.feelike.R;

/**
 * Bottom popup for one's own post: delete and cancel. Delete dismisses first, then calls
 * onSetNormalClick, where the callers ask to confirm the deletion.
 */
public class CommentDelDialog {

    private PopupWindow mPopupWindow;
    private View mView;
    private ViewGroup mViewGroup;
    private BindClickListener mBindClickListener;
    private Activity activity;

    public CommentDelDialog(Context context) {
        // The context must be an Activity, as for CommentMoreDialog.
        activity = (Activity) context;
        mView = View.inflate(context, R.layout.view_dialog_comment_del, null);
        // Used only as the parent view for showAtLocation.
        mViewGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        TextView tvDelete = mView.findViewById(R.id.tv_delete);
        TextView tvCancle = mView.findViewById(R.id.tv_cancle);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBindClickListener != null) mBindClickListener.onSetNormalClick();
            }
        });
        // Cancel only closes the popup; no callback runs.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Can be set or replaced at any time, since the click handler reads the field when tapped.
     */
    public CommentDelDialog setBindClickListener(BindClickListener bindClickListener) {
        this.mBindClickListener = bindClickListener;
        return this;
    }

    public void show() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background is what lets PopupWindow react to outside touches and the back
            // key, so these close it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // Runs for every dismissal, so the dimmed window is brought back to full opacity
            // however the popup closes.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.f);
                }
            });
        }
        // A second show while visible hides it.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // The window is dimmed to 60 percent before the popup appears.
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Does nothing before the first show or when already hidden.
     */
    public void dismiss() {
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static class Builder {

        private Activity activity;

        private BindClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setOnSelectListener(BindClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The Builder's activity is passed to the constructor, which needs an Activity for the
         * window and the dimming.
         */
        public CommentDelDialog build() {
            CommentDelDialog dialog = new CommentDelDialog(activity);
            dialog.setBindClickListener(listener);
            return dialog;
        }
    }

    public interface BindClickListener {
        void onSetNormalClick();

        void onDeleteClick();
    }
}
