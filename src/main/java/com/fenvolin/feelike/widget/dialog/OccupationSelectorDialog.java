/*
 * Shows a bottom popup with two linked wheels, the first listing occupation categories and the
 * second the occupations of the chosen category, and reports both shown labels through
 * BindClickListener when confirm is pressed. The constructor loads data at once: the list cached
 * in NormalDataManager if it has entries, else a server request whose successful result is cached
 * there before the wheels are filled. refreshView fills the category wheel first, then the
 * occupation wheel from the category it selected, and scrolling the category wheel refills the
 * occupation wheel. currentType and currentValue hold the wanted selection and are matched against
 * labels whenever a wheel is filled.
 */
package com.fenvolin.feelike.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimeren.basemodule.network.NormalSchedulerTransformer;
import com.mimeren.basemodule.network.RetrofitManger;
import com.mimeren.basemodule.utils.TextUtil;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.been.OccupationBean;
import com.fenvolin.feelike.manager.NormalDataManager;
import com.fenvolin.feelike.net.AppDataService;
import com.fenvolin.feelike.net.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class OccupationSelectorDialog {

	private Context mContext;
	private Activity activity;
	private PopupWindow mPopupWindow;
	private CycleWheelView mCycleWheelViewType;// 职业大类
	private CycleWheelView mCycleWheelViewValue;// 职业
	private TextView mTextVeiwSure;
	private TextView mTextViewCancel;
	private ViewGroup mViewGroup;
	private View mView;

	private BindClickListener mBindClickListener;
	private List<OccupationBean> dataList;
	private String currentType;
	private String currentValue;

	public OccupationSelectorDialog(Context context) {
		this.mContext = context;
		// The cast requires an Activity; any other Context throws ClassCastException here, and the
		// activity window is later used both as the popup anchor and for dimming.
		activity = (Activity) context;
		init();
	}

	private void init() {

		initView();
	}

	public OccupationSelectorDialog setBindClickListener(BindClickListener bindClickListener) {
		this.mBindClickListener = bindClickListener;

		return this;
	}

	private void initView() {
		// The layout and view ids carry city-selector names, but here the first wheel holds
		// categories and the second holds occupations.
		mView = View.inflate(mContext, R.layout.view_dialog_city_selector, null);

		mViewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		mCycleWheelViewType = mView.findViewById(R.id.cwv_province);
		mCycleWheelViewValue = mView.findViewById(R.id.cwv_city);
		mCycleWheelViewType.setCycleEnable(false);
		mCycleWheelViewValue.setCycleEnable(false);
		mTextViewCancel = mView.findViewById(R.id.tv_cancel);
		mTextVeiwSure = mView.findViewById(R.id.tv_confirm);

		mTextViewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mTextVeiwSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the callback, which gets the labels the wheels show now
				// rather than currentType or currentValue.
				dismiss();
				mBindClickListener.onSeclect(mCycleWheelViewType.getSelectLabel(), mCycleWheelViewValue.getSelectLabel());
			}
		});

		// Loading starts in the constructor, so when a server request is needed the wheels stay
		// empty until its response arrives, even if show was already called.
		initData();
	}

	private void initData() {
		// Data is loaded only while dataList is empty, which on this path is the first and only
		// call.
		if (dataList == null || dataList.size() <= 0) {
			if (NormalDataManager.getInstance().getOccupationBeans() != null && NormalDataManager.getInstance().getOccupationBeans().size() > 0) {
				this.dataList = NormalDataManager.getInstance().getOccupationBeans();

				// Derives currentType from currentValue before the wheels are filled; the server
				// path below skips this and uses currentType as it stands.
				initCurrentType();
				refreshView();
			} else {
				getDataFromServer();
			}
		}
	}

	private void getDataFromServer() {

		// A result whose isSuccess is false leaves dataList and the wheels empty, and a failed
		// request only prints its stack trace.
		RetrofitManger.getInstance().getService(AppDataService.class).getOccupationList().compose(new NormalSchedulerTransformer<BaseResult<List<OccupationBean>>>())
				.subscribe(occupationBeanBaseResult -> {

					if (occupationBeanBaseResult.isSuccess()) {
						this.dataList = occupationBeanBaseResult.getData();
						// Caching the list lets later dialogs skip the request.
						NormalDataManager.getInstance().setOccupationBeans(dataList);

						refreshView();
					}

				}, throwable -> throwable.printStackTrace());

	}

	private void refreshView() {
		if (dataList != null && dataList.size() > 0) {
			// The occupation wheel is filled from the category the first wheel selected; for
			// example, if currentType names the third category, i is 2.
			int i = setOccupationTypeData();
			setOccupationData(dataList.get(i));
		}
	}

	/**
	 * 
	 * @param type
	 *            职业大类
	 * @param value
	 *            职业
	 */
	public void setSelect(String type, String value) {
		// A non-null value is required, or split throws NullPointerException. "A B" gives type "A"
		// and value "B", "A" gives type "A" and value "—", and in both cases the type argument is
		// ignored. Only a value made of spaces alone, such as " ", yields an empty array and uses
		// the arguments as given.
		String[] split = value.split(" ");
		if (split == null || split.length <= 0) {
			this.currentType = type;
			this.currentValue = value;
			initCurrentType();
		} else {
			if (split != null && split.length > 1) {
				this.currentType = split[0];
				this.currentValue = split[1];
			} else {
				this.currentType = split[0];
				// This placeholder matches an occupation only if a list contains it, so otherwise
				// the occupation wheel falls back to index 0.
				this.currentValue = "—";
			}
		}

		// If data has not loaded yet this does nothing, and the stored selection is applied when
		// the server response calls refreshView.
		refreshView();

	}

	/**
	 * 根据职业名称 设置职业大类
	 */
	private void initCurrentType() {
		// The first category whose list contains currentValue wins; if none does, currentType
		// keeps its value.
		boolean found = false;
		if (dataList != null) {
			for (OccupationBean bean : dataList) {
				for (String s : bean.getOccupationList()) {
					if (TextUtil.equals(currentValue, s)) {
						this.currentType = bean.getName();
						found = true;
						break;
					}
				}
				if (found)
					break;
			}
		}
	}

	/**
	 * Returns the index of the last category named currentType, or 0 if none matches; for names
	 * [A, B, A] and currentType A it returns 2.
	 */
	private int setOccupationTypeData() {
		List<String> list = new ArrayList<>();
		int selectIndex = 0;
		for (OccupationBean bean : dataList) {
			list.add(bean.getName());
			if (TextUtil.equals(currentType, bean.getName())) {
				selectIndex = list.size() - 1;
			}
		}

		// A failure to set five visible rows is only printed, and styling continues.
		try {
			mCycleWheelViewType.setWheelSize(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCycleWheelViewType.setLabelSelectSize(16);
		mCycleWheelViewType.setLabelSize(16);
		mCycleWheelViewType.setAlphaGradual(0.9f);
		mCycleWheelViewType.setLabelColor(Color.parseColor("#999999"));
		mCycleWheelViewType.setDivider(Color.parseColor("#e3e3e3"), 1);
		mCycleWheelViewType.setLabelSelectColor(Color.parseColor("#333333"));
		mCycleWheelViewType.setSolid(Color.WHITE, Color.WHITE);
		// On a scroll, currentValue is kept, so an occupation with the same name stays selected in
		// the new category; otherwise index 0 is shown.
		mCycleWheelViewType.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {

				// position indexes dataList directly, which holds because the labels list was
				// built in dataList order.
				currentType = dataList.get(position).getName();
				setOccupationData(dataList.get(position));
			}
		});
		// Labels must be set before selection so the index refers to them.
		mCycleWheelViewType.setLabels(list, "");
		mCycleWheelViewType.selection(selectIndex);
		return selectIndex;
	}

	/**
	 * A null or empty occupation list gives an empty wheel; otherwise the last label equal to
	 * currentValue is selected, or index 0.
	 */
	private void setOccupationData(OccupationBean bean) {
		List<String> list = new ArrayList<>();
		int selectIndex = 0;
		if (bean.getOccupationList() != null && bean.getOccupationList().size() > 0) {
			for (String s : bean.getOccupationList()) {
				list.add(s);
				if (TextUtil.equals(currentValue, s)) {
					selectIndex = list.size() - 1;
				}
			}
		}

		try {
			mCycleWheelViewValue.setWheelSize(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCycleWheelViewValue.setLabelSelectSize(16);
		mCycleWheelViewValue.setLabelSize(16);
		mCycleWheelViewValue.setAlphaGradual(0.9f);
		mCycleWheelViewValue.setLabelColor(Color.parseColor("#999999"));
		mCycleWheelViewValue.setDivider(Color.parseColor("#e3e3e3"), 1);
		mCycleWheelViewValue.setLabelSelectColor(Color.parseColor("#333333"));
		mCycleWheelViewValue.setSolid(Color.WHITE, Color.WHITE);
		mCycleWheelViewValue.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {

				if (bean.getOccupationList() != null && bean.getOccupationList().size() > 0) {

				}
			}
		});
		mCycleWheelViewValue.setLabels(list, "");
		mCycleWheelViewValue.selection(selectIndex);
	}

	/**
	 * The popup is built once and reused; calling show while it is visible closes it instead.
	 */
	public void show() {
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The background drawable with outside-touchable set lets a touch outside the popup
			// close it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// Brightness is restored however the popup closes: button, outside touch or dismiss.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1.f);
				}
			});
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			backgroundAlpha(0.6f);
			mPopupWindow.showAtLocation(mViewGroup, Gravity.BOTTOM, 0, 0);

		}
	}

	/**
	 * Alpha applies to the whole activity window: 0.6 dims it behind the popup and 1 restores it.
	 */
	private void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Does nothing when the popup was never created or is not showing.
	 */
	public void dismiss() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * onSeclect receives the category label first and the occupation label second.
	 */
	public interface BindClickListener {
		void onSeclect(String type, String value);
	}

}
