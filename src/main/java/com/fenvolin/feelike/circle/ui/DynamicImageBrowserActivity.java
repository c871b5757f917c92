/*
 * Full-screen pager for browsing a list of images passed in through an Intent, with a page counter
 * and up to nine indicator dots. A caller starts it with actionStart, which packs the list, the
 * starting index and an optional flag into extras. initData reads them back, clamps the index,
 * builds an ImageBrowserAdapter over the list and jumps to that page. As the user swipes,
 * onPageSelected keeps mPosition in step and redraws the counter and the dots. The save button
 * reads the value of the bean at mPosition, asks for confirmation, then loads that image and
 * writes it into the device media store.
 */
package com.fenvolin.feelike.circle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mimeren.basemodule.image.ImageLoaderUtil;
import com.mimeren.basemodule.image.SimpleImageLoadingListener;
import com.mimeren.basemodule.ui.BaseActivity;
import com.mimeren.basemodule.utils.BitmapUtil;
import com.mimeren.basemodule.utils.TextUtil;
import com.mimeren.basemodule.utils.ToastUtils;
import com.mimeren.basemodule.viewpager.ScrollViewPager;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.been.CommonContentBean;
import com.fenvolin.feelike.circle.viewbinder.ImageBrowserAdapter;
import com.fenvolin.feelike.ui.dialog.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the pager's page listener and the click listener for the back and save
 * views, so user actions arrive through onPageSelected and onClick below.
 */
public class DynamicImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra keys shared by both actionStart overloads and initData; changing a key on one side
     * alone would make initData miss that value.
     */
    private static final String DYNAMIC_BEAN_KEY = "DYNAMIC_BEAN_KEY";
    private static final String DYNAMIC_POSITION_KEY = "DYNAMIC_POSITION_KEY";
    private static final String DYNAMIC_IS_FROM_DETAIL_KEY = "DYNAMIC_IS_FROM_DETAIL_KEY";

    private ImageView mTvSave;

    //左上角图标
    protected ImageView mTopBackIv;

    //左上角点击范围
    protected ImageView mTopBackLayout;

    protected TextView mTopRightText;
    protected RelativeLayout top_layout;

    protected RelativeLayout rl_save;
    /**
     * Nine fixed indicator views. Images past the ninth get no dot, because initData and
     * onSetFlagShow map only indexes 0 to 8 onto them.
     */
    private View indicatorDot1,indicatorDot2,indicatorDot3,indicatorDot4,indicatorDot5,indicatorDot6,indicatorDot7,indicatorDot8,indicatorDot9;


    private ScrollViewPager mSvpPager;

    /**
     * mTotal is fixed at the list size in initData. mPosition is the page now shown and decides
     * which bean the save button acts on.
     */
    private int mTotal;
    private int mPosition;
    public static final int REQUEST_GO_DETAIL = 10;
    private boolean mIsFromDetail;
    private ImageBrowserAdapter mAdapter;

    /**
     * Replaced as a whole in initData by the list from the Intent; the empty list only holds the
     * place until then.
     */
    private List<CommonContentBean> imageUrl = new ArrayList<>();
    private List<View> listImg = new ArrayList<>();

    /**
     * Activity overload, and the only one that also passes the isFromDetail flag.
     */
    public static void actionStart(Activity context, ArrayList<? extends CommonContentBean> images, int position, boolean isFromDetail) {
        Intent intent = new Intent(context, DynamicImageBrowserActivity.class);
        intent.putParcelableArrayListExtra(DYNAMIC_BEAN_KEY, images);
        intent.putExtra(DYNAMIC_POSITION_KEY, position);
        intent.putExtra(DYNAMIC_IS_FROM_DETAIL_KEY, isFromDetail);
        context.startActivity(intent);
    }

    /**
     * Leaves the detail flag out, so initData falls back to false for it.
     */
    public static void actionStart(Context context, ArrayList<? extends CommonContentBean> images, int position) {
        Intent intent = new Intent(context, DynamicImageBrowserActivity.class);
        intent.putParcelableArrayListExtra(DYNAMIC_BEAN_KEY, images);
        intent.putExtra(DYNAMIC_POSITION_KEY, position);
        context.startActivity(intent);
    }

    @Override
    public boolean isFull() {
        return true;
    }

    @Override
    public boolean isBlack() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_imagebrowser;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The page listener is attached before initData sets the adapter and current item, so the
        // jump made in initData can already reach onPageSelected.
        mSvpPager = findViewById(R.id.imagebrowser_svp_pager);
        mSvpPager.addOnPageChangeListener(this);
        mTvSave = findViewById(R.id.image_browser_save);
        mTopBackLayout = findViewById(R.id.rlBack);
        mTopRightText = findViewById(R.id.tvRightText);
        top_layout = findViewById(R.id.top_layout);
        rl_save = findViewById(R.id.rl_save);
        indicatorDot1 = findViewById(R.id.y1);
        indicatorDot2 = findViewById(R.id.y2);
        indicatorDot3 = findViewById(R.id.y3);
        indicatorDot4 = findViewById(R.id.y4);
        indicatorDot5 = findViewById(R.id.y5);
        indicatorDot6 = findViewById(R.id.y6);
        indicatorDot7 = findViewById(R.id.y7);
        indicatorDot8 = findViewById(R.id.y8);
        indicatorDot9 = findViewById(R.id.y9);

        mTvSave.setOnClickListener(this);
        mTopBackLayout.setOnClickListener(this);

        // Both bars start hidden; the counter text below is still kept up to date while they are
        // out of view.
        top_layout.setVisibility(View.GONE);
        rl_save.setVisibility(View.GONE);
        resetStatusBar(true);
    }

    @Override
    protected void initData() {
        // Writes into views found in initView, so it has to run after initView.
        imageUrl = getIntent().getParcelableArrayListExtra(DYNAMIC_BEAN_KEY);
        mPosition = getIntent().getIntExtra(DYNAMIC_POSITION_KEY, 0);
        mIsFromDetail = getIntent().getBooleanExtra(DYNAMIC_IS_FROM_DETAIL_KEY, false);
        mTotal = imageUrl.size();
        // Only the upper end is clamped: a start index of 7 with 5 images becomes 4, the last
        // page. With an empty list it becomes -1, and the block below is skipped, so no adapter is
        // set.
        if (mPosition >= mTotal) {
            mPosition = mTotal - 1;
        }
        // The counter is 1-based: index 0 of 3 shows 1/3. Passing false to setCurrentItem jumps
        // there without a scroll animation.
        if (mTotal >= 1) {
            mTopRightText.setText((mPosition + 1) + "/" + mTotal);
            mAdapter = new ImageBrowserAdapter(this, imageUrl, getSupportFragmentManager());
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setCurrentItem(mPosition, false);

        }
        // Dots appear only for more than one image, one per image up to nine. With 4 images, y1 to
        // y4 turn visible and the rest keep their layout visibility.
        if (mTotal > 1) {
            for (int i = 0; i< mTotal; i++){
                if(i == 0){
                    indicatorDot1.setVisibility(View.VISIBLE);
                }
                if(i == 1){
                    indicatorDot2.setVisibility(View.VISIBLE);
                }
                if(i == 2){
                    indicatorDot3.setVisibility(View.VISIBLE);
                }
                if(i == 3){
                    indicatorDot4.setVisibility(View.VISIBLE);
                }
                if(i == 4){
                    indicatorDot5.setVisibility(View.VISIBLE);
                }
                if(i == 5){
                    indicatorDot6.setVisibility(View.VISIBLE);
                }
                if(i == 6){
                    indicatorDot7.setVisibility(View.VISIBLE);
                }
                if(i == 7){
                    indicatorDot8.setVisibility(View.VISIBLE);
                }
                if(i == 8){
                    indicatorDot9.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that a later save acts on the page now in view.
        mPosition = position;
        setPosDisplay(position);
        onSetFlagShow(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id, since this one listener serves both the back area and the
        // save button.
        int i = view.getId();
        if (i == R.id.rlBack) {
            onBackPressed();

        } else if (i == R.id.image_browser_save) {//保存
            // The current bean's value is the image source; an empty value ends the click without
            // opening a dialog.
            String imgurl = imageUrl.get(mPosition).getValue();
            if (TextUtils.isEmpty(imgurl)) {
                return;
            }
            // The negative listener does nothing of its own. The positive one is built by
            // onSureSagePic with the path captured now, so swiping after the dialog opens does not
            // change which image is saved.
            new NormalDialog.Builder(DynamicImageBrowserActivity.this)
                    .isCancelableOnTouchOutside(false)
                    .message(R.string.sure_save_image_string)
                    .negativeText("取消")
                    .negativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .positiveText("确认")
                    .positiveListener(onSureSagePic(imgurl))
                    .create()
                    .show();

        }
    }

    /**
     * Builds the confirm action. It loads the image at path through ImageLoaderUtil, passing
     * Integer.MIN_VALUE for both size arguments, and stores the result in the media store once it
     * arrives.
     */
    private View.OnClickListener onSureSagePic(final String path) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageLoaderUtil.with().loadImage(DynamicImageBrowserActivity.this, path, Integer.MIN_VALUE, Integer.MIN_VALUE,new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(Drawable drawable) {
                        // Only bitmap-backed results are saved; any other Drawable type ends the
                        // callback with no toast.
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            // The title is made unique with the current time in milliseconds. An
                            // empty result is treated as a failed save.
                            String savedImage = BitmapUtil.insertImage(DynamicImageBrowserActivity.this.getContentResolver(), bitmap, "image" + System.currentTimeMillis(), "");
                            if (TextUtil.isEmpty(savedImage)) {
                                ToastUtils.showToast("保存失败");
                            } else {
                                DynamicImageBrowserActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse(savedImage.startsWith("/") ? "file://" + savedImage : savedImage)));
                                ToastUtils.showToast("已保存到本地相册");
                            }
                        }
                    }
                });

            }
        };
    }

    /**
     * Uses the list size, which equals mTotal once initData has run; page index 2 of 5 shows 3/5.
     */
    private void setPosDisplay(int curPos) {
        String curPosition = String.format("%d/%d", (curPos + 1), imageUrl.size());
        mTopRightText.setText(curPosition);
    }

    /**
     * Resets each visible dot to the normal icon, then gives the dot at page the selected icon.
     * With 4 images and page 2, y1, y2 and y4 end normal and y3 ends selected. With one image
     * nothing is drawn, which matches initData showing no dots then.
     */
    private void onSetFlagShow(final int page) {

        if (mTotal > 1) {
            for (int i = 0; i < mTotal; i++) {
                switch (i){
                    case 0:
                        indicatorDot1.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot1.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 1:
                        indicatorDot2.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot2.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 2:
                        indicatorDot3.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot3.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 3:
                        indicatorDot4.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot4.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 4:
                        indicatorDot5.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot5.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 5:
                        indicatorDot6.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot6.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 6:
                        indicatorDot7.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot7.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 7:
                        indicatorDot8.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot8.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                    case 8:
                        indicatorDot9.setBackgroundResource(R.mipmap.icon_dot_normal);
                        if (page == i) {
                            indicatorDot9.setBackgroundResource(R.mipmap.icon_dot_selected);
                        }
                        break;
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
