/*
 * Shows a bottom popup with two linked wheels, a parent list and the child list of the selected
 * parent, and reports the confirmed pair to a listener. The Builder sets the preselected values,
 * line count, listener and data before calling initData, so the first fill can use them. Data
 * comes from a supplied list or, if that is empty, from an IDataLoader Observable. Turning the
 * parent wheel rebuilds the child wheel. Showing the popup dims the activity window, and every
 * dismissal restores it.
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

public class DoubleDataSelectorDialog {
    private CycleWheelView mCycleWheelViewOne, mCycleWheelViewTwo;
    private TextView mTextViewCancel, mTextVeiwSure;
    private Context mContext;
    private Activity activity;
    private View mView;
    private ViewGroup mViewGroup;
    private PopupWindow mPopupWindow;
    private BindClickListener mBindClickListener;
    private IDataLoader dataLoader;
    private List<DoubleData> data;
    /**
     * Visible row count passed to setWheelSize on both wheels; the Builder always passes an odd
     * value, 5 by default.
     */
    private int labelLine = 5;
    //当前一级菜单项，二级菜单项
    private String currentParentData, currentChildData;

    public DoubleDataSelectorDialog(Context context) {
        mContext = context;
        // The context must be an Activity; its window supplies the content root used as the popup
        // anchor and the attributes dimmed by backgroundAlpha.
        activity = (Activity) context;
        init();
    }

    private void init() {
        initView();
    }

    public DoubleDataSelectorDialog setBindClickListener(BindClickListener listener) {
        mBindClickListener = listener;
        return this;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.view_dialog_double_data_selector, null);
        // The activity's content root, used only as the parent view for showAtLocation.
        mViewGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mCycleWheelViewOne = mView.findViewById(R.id.cwvOne);
        mCycleWheelViewTwo = mView.findViewById(R.id.cwvTwo);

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
                // The popup is already closed here, so the listener may open another dialog
                // without this one still showing.
                int cwvOneIndex = mCycleWheelViewOne.getSelection();
                int cwvTwoIndex = mCycleWheelViewTwo.getSelection();
                // A negative selection is treated as the first item so the list lookups below do
                // not get a negative index.
                if (cwvOneIndex < 0) cwvOneIndex = 0;
                if (cwvTwoIndex < 0) cwvTwoIndex = 0;
                if (mBindClickListener != null) {
                    DoubleData parent = data.get(cwvOneIndex);
                    List<DoubleData> childs = parent.getChild();
                    // When the parent has no children, the parent itself is passed as the child,
                    // matching the single label that setChildList shows in that case.
                    mBindClickListener.onSelect(parent, childs != null && childs.size() != 0 ? childs.get(cwvTwoIndex) : parent);
                }
            }
        });
    }

    private void initData() {
        // A non-empty local list takes priority, and the loader is asked only when the list is
        // null or empty.
        if (data != null && data.size() > 0) {
            refreshView();
        } else {
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        if (dataLoader != null) {
            // Does nothing when no loader was set, leaving both wheels unfilled.
            dataLoader
                    .loadData()
                    .compose(new NormalSchedulerTransformer<>())
                    .subscribe(list -> {
                        // The loaded list replaces data and rebuilds the wheels. A load error is
                        // only printed, so the wheels stay empty.
                        data = list;
                        refreshView();
                    }, Throwable::printStackTrace);
        }
    }

    private void refreshView() {
        // Skips filling when data is still null or empty, for example when the Builder passes no
        // list and the loader has not yet returned.
        if (mCycleWheelViewOne != null && data != null && data.size() > 0) setListData();
    }

    private int setListData() {
        List<String> list = new ArrayList<>();
        int currentIndex = 0;
        for (DoubleData c : data) {
            list.add(c.getValue());
            // The last matching value wins, because later matches overwrite the index: with values
            // A, B, A and preselection A, currentIndex becomes 2. With no match it stays 0.
            if (TextUtil.equals(currentParentData, c.getValue())) {
                currentIndex = list.size() - 1;
            }
        }
        try {
            // A failure from setWheelSize is printed and swallowed, so the rest of the wheel setup
            // still runs.
            mCycleWheelViewOne.setWheelSize(labelLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCycleWheelViewOne.setLabelSelectSize(16);
        mCycleWheelViewOne.setLabelSize(16);
        mCycleWheelViewOne.setAlphaGradual(0.9f);
        mCycleWheelViewOne.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelViewOne.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelViewOne.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelViewOne.setSolid(Color.WHITE, Color.WHITE);
        // Each new parent selection rebuilds the child wheel from that parent's children.
        mCycleWheelViewOne.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                setChildList(position);
            }
        });
        mCycleWheelViewOne.setLabels(list, "");
        mCycleWheelViewOne.selection(currentIndex);
        // The child wheel is filled directly for the starting parent, so it has labels even before
        // the user turns the parent wheel.
        setChildList(currentIndex);
        return currentIndex;
    }

    private void setChildList(int currentIndex) {
        List<String> list = new ArrayList<>();
        List<DoubleData> childs = data.get(currentIndex).getChild();
        int currentChildIndex = 0;
        if (childs != null && childs.size() != 0) {
            for (DoubleData c : childs) {
                list.add(c.getValue());
                // Same rule as for the parent: the last child whose value equals currentChildData
                // is selected, otherwise the first.
                if (TextUtil.equals(currentChildData, c.getValue())) currentChildIndex = list.size() - 1;
            }
        } else list.add(data.get(currentIndex).getValue());

        try {
            mCycleWheelViewTwo.setWheelSize(labelLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCycleWheelViewTwo.setLabelSize(16);
        mCycleWheelViewTwo.setAlphaGradual(0.9f);
        mCycleWheelViewTwo.setLabelColor(Color.parseColor("#999999"));
        mCycleWheelViewTwo.setDivider(Color.parseColor("#e3e3e3"), 1);
        mCycleWheelViewTwo.setLabelSelectColor(Color.parseColor("#333333"));
        mCycleWheelViewTwo.setSolid(Color.WHITE, Color.WHITE);
        mCycleWheelViewTwo.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
            }
        });
        mCycleWheelViewTwo.setLabels(list, "");
        mCycleWheelViewTwo.selection(currentChildIndex);
    }

    public void show() {
        // The popup is created once, on the first call, and reused by later calls.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal path (cancel, confirm, a second show, an outside
                    // touch), so the dimmed window is always restored.
                    backgroundAlpha(1f);
                }
            });
        }

        // show acts as a toggle: calling it while the popup is visible closes it.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Dims the activity before the popup appears at the bottom of the content root.
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Only the Builder calls this setter and the next one. The values are matched against
     * getValue() when the wheels are filled.
     */
    private void setSelectParentData(String selectData){
        this.currentParentData = selectData;
    }

    private void setSelectChildData(String selectData){
        this.currentChildData = selectData;
    }
    private void setDataLoader(IDataLoader loader) {
        dataLoader = loader;
    }

    /**
     * Fills the wheels at once if the list is non-empty. A null or empty list leaves them
     * untouched.
     */
    private void setData(List<DoubleData> list) {
        this.data = list;
        refreshView();
    }

    private void setLines(int lines) {
        labelLine = lines;
    }

    private void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, so the full screen behind the popup fades,
        // not just one view.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    /**
     * Receives the chosen parent and child. The child equals the parent when the parent has no
     * children.
     */
    public interface BindClickListener {
        void onSelect(DoubleData parentData, DoubleData childData);
    }

    public interface IDataLoader {
        Observable<List<DoubleData>> loadData();
    }

    /**
     * A tree node: getValue is the wheel label and also the key matched against preselected
     * values; getChild may be null or empty.
     */
    public interface DoubleData {
        String getValue();
        List<DoubleData> getChild();
    }

    public static class Builder {
        private IDataLoader iDataLoader;
        private BindClickListener listener;
        private int lines = 5;
        private String selectData;
        private String selectDataTwo;
        private List<DoubleData> list;
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLines(int val) {
            // Even counts are raised by one to an odd count, e.g. 4 becomes 5 and 7 stays 7.
            if (val % 2 == 0) lines = val + 1;
            else lines = val;
            return this;
        }

        public Builder setSelectData(String parentData,String childData) {
            this.selectData = parentData;
            this.selectDataTwo = childData;
            return this;
        }

        public Builder setDataLoader(IDataLoader loader) {
            this.iDataLoader = loader;
            return this;
        }

        public Builder setData(List<DoubleData> list) {
            this.list = list;
            return this;
        }

        public Builder setOnSelectListener(BindClickListener listener) {
            this.listener = listener;
            return this;
        }

        public DoubleDataSelectorDialog build() {
            DoubleDataSelectorDialog dialog = new DoubleDataSelectorDialog(activity);
            // The selections and line count are set before setData because setData may fill the
            // wheels at once, and that fill reads both.
            dialog.setSelectParentData(selectData);
            dialog.setSelectChildData(selectDataTwo);
            dialog.setDataLoader(iDataLoader);
            dialog.setLines(lines);
            dialog.setBindClickListener(listener);
            // With a non-empty list the wheels are filled here and again by initData. With no
            // list, initData falls through to the loader.
            dialog.setData(list);

            //初始化
            dialog.initData();
            return dialog;
        }
    }
}
