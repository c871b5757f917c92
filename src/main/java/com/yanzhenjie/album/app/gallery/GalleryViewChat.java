/*
 * Shows the preview pager in the chat style on top of GalleryView. The complete menu is always
 * hidden, and a finish button in the layout calls presenter.clickItem(0) instead. Page swipes
 * reach the presenter through onCurrentChanged. Each count or check change updates the finish
 * label and whether the checkbox is enabled. Once the selection reaches its limit, the checkbox
 * stays enabled only on an already checked item, so that item can be unchecked but no new one can
 * be added.
 */
package com.yanzhenjie.album.app.gallery;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.util.SystemBar;

public class GalleryViewChat<Data> extends GalleryView<Data> {


    private Button mButtonFinish;

    public GalleryViewChat(Activity activity, Contract.GalleryPresenter presenter) {
        super(activity, presenter);
        mButtonFinish = activity.findViewById(R.id.btn_finish);
        // The button is enabled from the start, whatever the selection.
        mButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickItem(0);
            }
        });
        mButtonFinish.setEnabled(true);

    }

    @Override
    public void setCount(int current, int count) {
        super.setCount(current, count);
        // With current 9 and count 9, an unchecked item's box is disabled and a checked item's box
        // stays enabled. Below the limit the box is enabled. The label carries current, so 3
        // appends (3).
        if (current>=count){
            if (!mCheckBox.isChecked()){
                if (mCheckBox != null)
                    mCheckBox.setEnabled(false);
            }else {
                if (mCheckBox != null)
                    mCheckBox.setEnabled(true);
            }
        }else {
            if (mCheckBox != null)
                mCheckBox.setEnabled(true);
        }
        if (mButtonFinish!=null){
            if (current>0){
                mButtonFinish.setText("确定("+current+")");
            }else {
                mButtonFinish.setText("确定");
            }
        }
    }

    @Override
    public void setLayerDisplay(boolean isDisplay) {
        // The layer is never shown in this style.
        super.setLayerDisplay(false);

    }

    /**
     * The widget argument is ignored, and no selector is set on the checkbox here.
     */
    @Override
    protected void setCheckBoxSelector(Widget widget) {

    }

    /**
     * Empty override, so the base item-click handling is replaced by no action.
     */
    @Override
    protected void onItemClick() {

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        Log.w("GalleryViewChat","setChecked checked : "+checked+"---selectCount:"+selectCount+"-----allowCount:"+allowCount);
        // Applies the same limit rule as setCount, driven by the inherited selectCount and
        // allowCount. With both at 9, an unchecked item's box is disabled and a checked one stays
        // enabled.
        if (selectCount>=allowCount) {
            if (!checked){
                if (mCheckBox != null)
                    mCheckBox.setEnabled(false);
            }else {
                if (mCheckBox != null)
                    mCheckBox.setEnabled(true);
            }
        }else {
            if (mCheckBox != null)
                mCheckBox.setEnabled(true);
        }
    }

    @Override
    public void setupViews(Widget widget, boolean hasFunction) {
        // The base setupViews is not called. This version draws content under both system bars,
        // colours them with the sheet colour, and shows the checkbox only when hasFunction is
        // true.
        SystemBar.invasionStatusBar(mActivity);
        SystemBar.invasionNavigationBar(mActivity);
        SystemBar.setStatusBarColor(mActivity, getColor(R.color.albumSheetBottom));
        SystemBar.setNavigationBarColor(mActivity, getColor(R.color.albumSheetBottom));

        setHomeAsUpIndicator(R.drawable.album_ic_back_white);
        if (!hasFunction) {
            mCompleteMenu.setVisible(false);
            mCheckBox.setVisibility(View.GONE);
        } else {
            mCompleteMenu.setVisible(false);
            mCheckBox.setVisibility(View.VISIBLE);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The presenter is cast back to the gallery contract so the new page index can be
                // reported.
                Contract.GalleryPresenter presenter = (Contract.GalleryPresenter) getPresenter();
                presenter.onCurrentChanged(position);
            }
        });
    }
    @Override
    protected void onPageChange(int position) {
        super.onPageChange(position);
    }



    @Override
    public void setDurationDisplay(boolean show) {
        super.setDurationDisplay(show);
    }
}
