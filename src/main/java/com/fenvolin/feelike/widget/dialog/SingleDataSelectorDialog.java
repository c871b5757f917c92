/*
 * Shows a bottom popup with a wheel of SingleData values and passes the confirmed item to a
 * callback. Builder collects the activity, items, preselected value, unit, row count, listener and
 * optional loader. build() creates the dialog, which inflates its view at once, then copies those
 * settings in and calls initData. initData fills the wheel from the given list, or subscribes to
 * the loader when that list is null or empty. show() toggles the popup and dims the activity
 * window, and dismissal restores full opacity.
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

import com.mimeren.basemodule.network.NormalSchedulerTransformer;
import com.mimeren.basemodule.utils.TextUtil;
import com.fenvolin.feelike.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SingleDataSelectorDialog {

    private List<SingleData> data;
    /**
     * Rows visible on the wheel; build() always overwrites it with the Builder's value, which is
     * odd.
     */
    private int labelLine = 5; //显示数据个数
    private View mView;
    private TextView mTextViewCancel;
    private TextView mTextVeiwSure;
    private CycleWheelView mCycleWheelView;
    private ViewGroup mViewGroup;
    private PopupWindow mPopupWindow;
    private BindClickListener mBindClickListener;
    private Context mContext;
    /**
     * Value to preselect, compared with each item's value both bare and with unit appended.
     */
    private String currentData;
    private String unit;
    private IDataLoader dataLoader;
    private Activity activity;

    public SingleDataSelectorDialog(Context context) {
        mContext = context;
        // The context must be an Activity, since the cast fails otherwise; its window is used for
        // dimming and as the popup anchor.
        activity = (Activity) mContext;
        init();
    }

    private void init() {
        initView();
    }

    public SingleDataSelectorDialog setBindClickListener(BindClickListener mBindClickListener) {
        this.mBindClickListener = mBindClickListener;
        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_single_data_selector, null);
        // The activity's content root, used only as the parent passed to showAtLocation.
        mViewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mCycleWheelView = mView.findViewById(R.id.cwv_data);
        mTextViewCancel = mView.findViewById(R.id.tv_cancel);
        mTextVeiwSure = mView.findViewById(R.id.tv_confirm);

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mTextVeiwSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative selection is clamped to 0. With no listener, no data or an index past
                // the end, nothing is reported but the popup still closes.
                int position = mCycleWheelView.getSelection();
                if (position < 0) {
                    position = 0;
                }
                if (mBindClickListener != null && data != null && position < data.size()) {
                    mBindClickListener.onSelect(data.get(position));
                }
                dismiss();
            }
        });
    }

    private void initData() {
        if (data != null && data.size() > 0) {
            refreshView();
        } else {
            getDataFromServer();
        }
    }

    /**
     * Without a loader nothing happens and the wheel stays empty; load errors are only printed,
     * with the same result.
     */
    private void getDataFromServer() {
        if (dataLoader != null) {
            dataLoader.loadData()
                    .compose(new NormalSchedulerTransformer<>())
                    .subscribe(list -> {
                        this.data = list;
                        refreshView();
                    }, Throwable::printStackTrace);
        }
    }

    private void refreshView() {
        // Null or empty data leaves the wheel as it was.
        if (mCycleWheelView != null && data != null && data.size() > 0) {
            setListData();
        }
    }

    /**
     * Builds the label list and picks the last item matching currentData, else index 0. Example:
     * unit "kg", currentData "60kg", values "50","60" gives "60"+"kg" a match, so select is 1.
     */
    private int setListData() {
        int select = 0;
        List<String> list = new ArrayList<>();
        for (SingleData singleData : data) {
            list.add(singleData.getValue());
            if (TextUtil.equals(currentData, singleData.getValue()) || TextUtil.equals(currentData, singleData.getValue() + unit)) {
                select = list.size() - 1;
            }
        }

        // If setting the size throws, the error is printed and the remaining setup still runs.
        try {
            mCycleWheelView.setWheelSize(labelLine);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCycleWheelView.setLabelSelectSize(16);
        mCycleWheelView.setLabelSize(16);
        mCycleWheelView.setAlphaGradual(0.9f);//透明度渐变
        mCycleWheelView.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelView.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelView.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelView.setSolid(Color.WHITE, Color.WHITE);
        mCycleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String label) {

            }
        });

        // A null or empty unit is passed as "" so labels get no suffix.
        if (TextUtil.isNotEmpty(unit)) {
            mCycleWheelView.setLabels(list, unit);
        } else {
            mCycleWheelView.setLabels(list, "");
        }
        // Runs after setLabels so the index refers to the new list.
        mCycleWheelView.selection(select);
        return select;
    }

    private void setSelectData(String selectData) {
        this.currentData = selectData;
    }

    public void show() {
        // The popup is created on the first show and reused. It is focusable and closes on outside
        // touches, and the dismiss listener undims the window however it closes.
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            // 点击外部消失
            mPopupWindow.setOutsideTouchable(true);
            //添加pop窗口关闭事件
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
        //popWindow消失屏幕变为不透明
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Calling show() while visible closes the popup instead. Otherwise the window is
            // dimmed to 0.6 and the popup is pinned to the bottom of the content root.
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    private void setDataLoader(IDataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, not just the content root.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        // Does nothing if the popup was never shown or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Setting data refreshes the wheel right away, using the unit, selection and row count already
     * stored.
     */
    private void setData(List<SingleData> data) {
        this.data = data;
        refreshView();
    }

    private void setLines(int lines) {
        labelLine = lines;
    }

    public static class Builder {
        private Activity activity;
        private List<SingleData> list;
        private int lines = 5;
        private String selectData;
        private String unit;
        private BindClickListener listener;
        private IDataLoader iDataLoader;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * 设置显示数据的个数
         *
         * @param lines 数据个数【如果未奇数则不变；如果是偶数则+1】
         */
        public Builder setLines(int lines) {
            // Even counts are raised by one so the wheel has a middle row: 4 becomes 5, 6 becomes
            // 7, 0 becomes 1. Odd counts are kept.
            if (lines % 2 == 0) {
                this.lines = lines + 1;
            } else {
                this.lines = lines;
            }
            return this;
        }

        public Builder setSelectData(String data) {
            this.selectData = data;
            return this;
        }

        public Builder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder setDataLoader(IDataLoader loader) {
            this.iDataLoader = loader;
            return this;
        }

        public Builder setData(List<SingleData> data) {
            this.list = data;
            return this;
        }

        public Builder setOnSelectListener(BindClickListener listener) {
            this.listener = listener;
            return this;
        }

        public SingleDataSelectorDialog build() {
            // Settings are copied before setData because refreshView reads currentData, unit and
            // labelLine. initData runs last and only calls the loader when the list is null or
            // empty.
            SingleDataSelectorDialog dialog = new SingleDataSelectorDialog(activity);
            dialog.setSelectData(selectData);
            dialog.setDataLoader(iDataLoader);
            dialog.setLines(lines);
            dialog.setUnit(unit);
            dialog.setBindClickListener(listener);
            dialog.setData(list);

            dialog.initData();
            return dialog;
        }
    }

    public interface BindClickListener {
        /**
         * Receives the item chosen with the confirm button. It is not called for cancel or outside
         * dismissal.
         */
        void onSelect(SingleData data);
    }

    public interface IDataLoader {
        /**
         * Used only when the Builder got no list or an empty one. The emitted list replaces data
         * and fills the wheel.
         */
        Observable<List<SingleData>> loadData();
    }

    public interface SingleData {
        /**
         * Its value is the wheel label and is matched against the preselected value.
         */
        String getValue();
    }
}
