// Stand-in for the album library's preview view: a pager of images, a caption layer, a check box and a complete menu.
package com.yanzhenjie.album.app.gallery;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.mvp.ActivitySource;
import com.yanzhenjie.album.mvp.BaseView;

import java.util.List;

/**
 * Data is an AlbumFile or an image path.
 */
public class GalleryView<Data> extends BaseView<Contract.GalleryPresenter> {
    protected Activity mActivity;
    protected MenuItem mCompleteMenu;
    protected ViewPager mViewPager;
    protected CheckBox mCheckBox;
    /** Checked files. */
    protected int selectCount;
    /** The most files that may be checked. */
    protected int allowCount;
    private TextView mLayer;

    public GalleryView(Activity activity, final Contract.GalleryPresenter presenter) {
        super(new ActivitySource(activity), presenter);
        mActivity = activity;
        mViewPager = activity.findViewById(R.id.view_pager);
        mCheckBox = activity.findViewById(R.id.check_box);
        mLayer = activity.findViewById(R.id.tv_layer);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCheckedChanged();
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu) {
        mCompleteMenu = menu.add("完成");
        mCompleteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected void onOptionsItemSelected(MenuItem item) {
        if (item == mCompleteMenu) {
            getPresenter().clickItem(mViewPager.getCurrentItem());
        }
    }

    /** hasFunction: the files can be checked and the preview completed. */
    public void setupViews(Widget widget, boolean hasFunction) {
        setCheckBoxSelector(widget);
        mCompleteMenu.setVisible(hasFunction);
        mCheckBox.setVisibility(hasFunction ? View.VISIBLE : View.GONE);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChange(position);
            }
        });
    }

    protected void setCheckBoxSelector(Widget widget) {
        mCheckBox.setButtonTintList(widget.getMediaItemCheckSelector());
    }

    protected void onPageChange(int position) {
        getPresenter().onCurrentChanged(position);
    }

    /** An image was tapped: the caption layer is shown or hidden. */
    protected void onItemClick() {
        setLayerDisplay(mLayer.getVisibility() != View.VISIBLE);
    }

    public void bindData(final List<Data> data) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a plain ImageView with no zoom or pan, while the library's preview
                // pages use a zoomable photo view.
                ImageView image = new ImageView(getContext());
                Data item = data.get(position);
                if (item instanceof AlbumFile) {
                    Album.getAlbumConfig().getAlbumLoader().load(image, (AlbumFile) item);
                } else {
                    Album.getAlbumConfig().getAlbumLoader().load(image, String.valueOf(item));
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    /** current: checked files; count: the most that may be checked. */
    public void setCount(int current, int count) {
        selectCount = current;
        allowCount = count;
        mCompleteMenu.setTitle(count == Integer.MAX_VALUE ? "完成(" + current + ")" : "完成(" + current + "/" + count + ")");
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setLayerText(String text) {
        mLayer.setText(text);
    }

    public void setLayerDisplay(boolean isDisplay) {
        mLayer.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    /** Images have no duration, so nothing is shown either way. */
    public void setDurationDisplay(boolean show) {
    }
}
