/*
 * Shows a province and city picker in a PopupWindow over the activity's content view, dimming the
 * window behind it. The constructor inflates and styles both CycleWheelViews, wires the buttons
 * and starts loading; once dataList is set, refreshView fills the province wheel, whose selection
 * listener refills the city wheel. Confirm reads the selected label of each wheel. A fetched list
 * is handed to NormalDataManager, where later dialogs find it.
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
import com.mimeren.basemodule.network.RetrofitManger;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.been.LocationBean;
import com.fenvolin.feelike.manager.NormalDataManager;
import com.fenvolin.feelike.net.AppDataService;
import com.fenvolin.feelike.net.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with two wheels: provinces, and the cities of the selected province. The list
 * comes from the NormalDataManager cache or, when that is empty, from the server, and is cached
 * once fetched.
 */
public class CitySelectorDialog {

    private Activity activity;
    private PopupWindow mPopupWindow;
    private CycleWheelView mCycleWheelViewProvince;
    private CycleWheelView mCycleWheelViewCity;
    private ViewGroup mViewGroup;
    private View mView;

    private BindClickListener mBindClickListener;
    private List<LocationBean> dataList;

    /**
     * @param cycle whether both wheels wrap around from their last entry to their first
     */
    public CitySelectorDialog(Context context, boolean cycle) {
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        mView = View.inflate(context, R.layout.view_dialog_city_selector, null);
        // The activity's content view serves only as the parent for showAtLocation.
        mViewGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mCycleWheelViewProvince = mView.findViewById(R.id.cwv_province);
        mCycleWheelViewCity = mView.findViewById(R.id.cwv_city);
        mCycleWheelViewProvince.setCycleEnable(cycle);
        mCycleWheelViewCity.setCycleEnable(cycle);
        style(mCycleWheelViewProvince);
        style(mCycleWheelViewCity);
        TextView tvCancel = mView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = mView.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(v -> dismiss());
        // The popup closes before the listener runs, and both labels are read from the wheels'
        // current selections.
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            // Nothing is reported before the list has loaded.
            if (mBindClickListener != null && dataList != null && !dataList.isEmpty()) {
                mBindClickListener.onSeclect(mCycleWheelViewProvince.getSelectLabel(), mCycleWheelViewCity.getSelectLabel());
            }
        });
        // Loading starts at construction, so with an empty cache the wheels stay blank until the
        // request returns, possibly after show.
        initData();
    }

    public CitySelectorDialog setBindClickListener(BindClickListener bindClickListener) {
        this.mBindClickListener = bindClickListener;
        return this;
    }

    private void initData() {
        List<LocationBean> cached = NormalDataManager.getInstance().getLocationBeans();
        // An empty cached list counts as missing and triggers a fetch.
        if (cached != null && cached.size() > 0) {
            dataList = cached;
            refreshView();
        } else {
            RetrofitManger.getInstance().getService(AppDataService.class).getCityList()
                    .compose(new NormalSchedulerTransformer<BaseResult<List<LocationBean>>>())
                    .subscribe(result -> {
                        // On a failed result or an error dataList stays null, the wheels stay
                        // empty and confirm reports nothing; the error is only printed.
                        if (result.isSuccess()) {
                            dataList = result.getData();
                            NormalDataManager.getInstance().setLocationBeans(dataList);
                            refreshView();
                        }
                    }, Throwable::printStackTrace);
        }
    }

    private void refreshView() {
        // Guards both the cache and the server path against an empty list, since dataList.get(0)
        // follows.
        if (dataList == null || dataList.isEmpty()) return;
        List<String> provinces = new ArrayList<>();
        for (LocationBean bean : dataList) {
            provinces.add(bean.getName());
        }
        // position indexes dataList directly because the labels were added in the same order.
        mCycleWheelViewProvince.setOnWheelItemSelectedListener((position, label) -> setCityData(dataList.get(position)));
        // The listener is set first, so setLabels and selection(0) each report index 0 and fill
        // the city wheel from the first province; the setCityData call below repeats that.
        mCycleWheelViewProvince.setLabels(provinces, "");
        mCycleWheelViewProvince.selection(0);
        setCityData(dataList.get(0));
    }

    private void setCityData(LocationBean bean) {
        // A province without cities gets an empty city wheel, whose getSelectLabel returns "".
        List<String> cities = bean.getCityList() != null ? bean.getCityList() : new ArrayList<>();
        mCycleWheelViewCity.setLabels(cities, "");
        mCycleWheelViewCity.selection(0);
    }

    private void style(CycleWheelView wheel) {
        // Five rows, so the third row holds the selection; setWheelSize rejects even sizes.
        wheel.setWheelSize(5);
        wheel.setLabelSelectSize(16);
        wheel.setLabelSize(16);
        wheel.setAlphaGradual(0.9f);
        wheel.setLabelColor(Color.parseColor("#999999"));
        wheel.setDivider(Color.parseColor("#e3e3e3"), 1);
        wheel.setLabelSelectColor(Color.parseColor("#333333"));
        wheel.setSolid(Color.WHITE, Color.WHITE);
    }

    /**
     * Creates the popup once; calling show again while it is visible closes it instead.
     */
    public void show() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background lets the PopupWindow handle outside touches and the back key,
            // which with outside-touchable makes those dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // Every way of closing, including outside taps, ends here and restores full window
            // opacity.
            mPopupWindow.setOnDismissListener(() -> backgroundAlpha(1.f));
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            backgroundAlpha(0.6f);
            mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sets the alpha of the whole activity window, e.g. 0.6 makes it 60 percent opaque while the
     * popup shows.
     */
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

    public interface BindClickListener {
        void onSeclect(String province, String city);
    }
}
