/*
 * Shows a bottom popup with three fixed wheels: study mode (full-time or not), degree (bachelor,
 * master, doctor) and status (graduated or studying). Each wheel's listener stores the label it
 * reports in a field, and the confirm button passes the three fields to the listener. The wheels
 * are filled during construction. show toggles the popup and dims the activity window until it is
 * dismissed.
 */
package com.fenvolin.feelike.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.feelike.R;

import java.util.ArrayList;
import java.util.List;

public class EducationSelectorDialog {
    private CycleWheelView mCycleWheelViewOne, mCycleWheelViewTwo, mCycleWheelViewThree;
    private TextView mTextViewCancel, mTextVeiwSure;
    private Context mContext;
    private Activity activity;
    private View mView, mViewGroup;
    private PopupWindow mPopupWindow;
    private BindClickListener mBindClickListener;
    /**
     * Last label reported by each wheel's listener; each stays null until that wheel's listener
     * has fired.
     */
    private String time, education, state;

    public EducationSelectorDialog(Context context) {
        mContext = context;
        // The context must be an Activity, because its window is used for the anchor and the
        // dimming.
        activity = (Activity) context;
        init();
    }

    private void init() {
        initView();
    }

    public EducationSelectorDialog setBindClickListener(BindClickListener listener) {
        mBindClickListener = listener;
        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_education_selector, null);
        mViewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mCycleWheelViewOne = mView.findViewById(R.id.cwvOne);
        mCycleWheelViewTwo = mView.findViewById(R.id.cwvTwo);
        mCycleWheelViewThree = mView.findViewById(R.id.cwvThree);

        mTextViewCancel = mView.findViewById(R.id.tv_cancel);
        mTextVeiwSure = mView.findViewById(R.id.tv_confirm);

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTextVeiwSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes whatever the three fields hold at this moment, so a wheel whose listener
                // never fired gives null.
                mBindClickListener.onSeclect(time, education, state);
            }
        });
        // Filling happens at the end of construction, so the wheels already have labels before
        // show is first called.
        initData();
    }

    private void initData() {
        refreshView();
    }

    private void refreshView() {
        setCityData();

    }

    /**
     * Despite its name, fills all three education wheels. Each wheel gets its own new label list.
     */
    private void setCityData() {
        List<String> list = new ArrayList<>();
        list.add("全日制");
        list.add("非全日制");
        try {
            // Three visible rows for every wheel of this dialog, with no way to change it.
            mCycleWheelViewOne.setWheelSize(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCycleWheelViewOne.setLabelSelectSize(16);
        mCycleWheelViewOne.setLabelSize(16);
        mCycleWheelViewOne.setAlphaGradual(0.9f);
        // Cycling is off, so the two- and three-item lists stop at their ends instead of wrapping.
        mCycleWheelViewOne.setCycleEnable(false);
        mCycleWheelViewOne.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelViewOne.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelViewOne.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelViewOne.setSolid(Color.WHITE, Color.WHITE);
        mCycleWheelViewOne.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Study-mode label kept for the confirm callback.
                time = label;
            }
        });
        mCycleWheelViewOne.setLabels(list, "");

        list = new ArrayList<>();
        list.add("本科");
        list.add("硕士");
        list.add("博士");
        try {
            mCycleWheelViewTwo.setWheelSize(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCycleWheelViewTwo.setLabelSelectSize(16);
        mCycleWheelViewTwo.setLabelSize(16);
        mCycleWheelViewTwo.setAlphaGradual(0.9f);
        mCycleWheelViewTwo.setCycleEnable(false);
        mCycleWheelViewTwo.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelViewTwo.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelViewTwo.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelViewTwo.setSolid(Color.WHITE, Color.WHITE);
        mCycleWheelViewTwo.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Degree label kept for the confirm callback.
                education = label;
            }
        });
        mCycleWheelViewTwo.setLabels(list, "");
        list = new ArrayList<>();
        list.add("毕业");
        list.add("在读");
        try {
            mCycleWheelViewThree.setWheelSize(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCycleWheelViewThree.setLabelSelectSize(16);
        mCycleWheelViewThree.setLabelSize(16);
        mCycleWheelViewThree.setAlphaGradual(0.9f);
        mCycleWheelViewThree.setCycleEnable(false);
        mCycleWheelViewThree.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelViewThree.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelViewThree.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelViewThree.setSolid(Color.WHITE, Color.WHITE);
        mCycleWheelViewThree.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Status label kept for the confirm callback.
                state = label;
            }
        });
        mCycleWheelViewThree.setLabels(list, "");
    }

    public void show() {
        // Created on the first call and reused. Its dismiss listener restores full window alpha
        // however the popup closes.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
        // A second call while the popup is visible closes it instead of showing it again.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Dims the activity window to 0.6 before the popup opens at the bottom of the content
            // root.
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        // Does nothing if the popup was never created or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface BindClickListener {
        /**
         * Receives the study mode, degree and status labels, in that order.
         */
        void onSeclect(String time, String education, String state);
    }
}
