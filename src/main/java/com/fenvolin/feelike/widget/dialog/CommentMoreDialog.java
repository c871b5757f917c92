/*
 * Shows a full-width popup with three options anchored to the bottom of the activity's content
 * view, and dims the activity window while it is open. The constructor inflates the layout and
 * wires each option to dismiss the popup and then forward to a BindClickListener, if one is set.
 * show() creates the PopupWindow on its first call, reuses it afterwards, and toggles it. The
 * Builder passes an Activity and a listener through to the constructor.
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

public class CommentMoreDialog {

    private PopupWindow mPopupWindow;

    private View mView;
    private TextView tv_pingbi,tv_jubao,tv_cancle;
    private Context mContext;

    private ViewGroup mViewGroup;
    private BindClickListener mBindClickListener;

    private Activity activity;


    public CommentMoreDialog(Context context) {
        this.mContext = context;
        // The context must be an Activity, because any other Context type throws
        // ClassCastException here.
        activity = (Activity) context;
        init();
    }

    private void init() {
        initView();
    }

    public CommentMoreDialog setBindClickListener(BindClickListener bindClickListener) {
        this.mBindClickListener = bindClickListener;
        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_common_more, null);
        // The activity's content root serves as the parent view for showAtLocation in show().
        mViewGroup = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        //屏蔽
        tv_pingbi = mView.findViewById(R.id.tv_pingbi);
        tv_jubao = mView.findViewById(R.id.tv_jubao);
        tv_cancle = mView.findViewById(R.id.tv_cancle);

        tv_pingbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs. The listener field is read at click
                // time, so it can be set after construction.
                dismiss();
                if (null != mBindClickListener) {
                    mBindClickListener.onPingbi();
                }
            }
        });

        tv_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mBindClickListener) {
                    mBindClickListener.onJubao();
                }
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mBindClickListener) {
                    mBindClickListener.onCancle();
                }
            }
        });

    }

    public void show() {
        if (mPopupWindow == null) {
            // The popup is built only once, and later calls reuse this instance and its dismiss
            // listener.
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, together with setOutsideTouchable, lets taps outside the
            // popup close it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // This runs on every kind of dismissal, including outside taps, so the dimming
                    // is always undone.
                    backgroundAlpha(1f);
                }
            });
        }
        // Calling show() while the popup is visible closes it instead.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This alpha changes the opacity of the whole activity window, so 0.6f dims everything
        // behind the popup.
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);

    }

    public void dismiss() {
        // Calls made before show() has created the popup, or while it is already hidden, do
        // nothing.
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

        public CommentMoreDialog build() {
            CommentMoreDialog dialog = new CommentMoreDialog(activity);
            // If no listener was given, each option only dismisses the popup.
            dialog.setBindClickListener(listener);
            return dialog;
        }

    }


    /**
     * Receives one callback per option after the popup has been dismissed.
     */
    public interface BindClickListener {
        void onPingbi();
        void onJubao();
        void onCancle();
    }
}
