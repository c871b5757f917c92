/*
 * Shows a pager of items built from a data list, advancing one page each delay period while an
 * optional row of indicator dots, a title view and a listener follow the selected page. Callers
 * chain the setters, with setDatas before setDotLayout because the dots are built from the list,
 * then call init, which attaches the adapter and page listener and starts the timer. The timer is
 * a handler holding the pager weakly: it moves to the next page and posts itself the next message.
 * Touching a page pauses the timer on DOWN and restarts it on UP or CANCEL, and a short, still tap
 * is reported as an item click.
 */
package com.mimeren.basemodule.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mimeren.basemodule.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends ViewPager {

    /**
     * Number of items; setDatas and setDotLayout reset it to the list size, and every mapping from
     * pager position to item takes the position modulo this value.
     */
    private int pageCount = 2;//设置ViewPager的页面数
    /**
     * Last selected pager position, not an item index; in looping mode it can grow well past the
     * list size, so every reader takes it modulo pageCount.
     */
    private int currentIndex = 0;//保存当前第几页
    /**
     * One indicator view per item, in item order; rebuilt by setDotLayout and indexed by item
     * index when the selection moves.
     */
    private List<ImageView> dots = new ArrayList<>();
    private List<? extends IViewPagerData> dataList;
    private LinearLayout linearLayout;
    private int dotSize;
    private int dotResource;
    private List<String> titles;
    private TextView textView;
    private OnActionListener listener;
    /**
     * When true the adapter reports Integer.MAX_VALUE pages, so the pager effectively has no last
     * page and positions wrap onto the data by modulo.
     */
    private boolean isLooping = false;//是否循环
    /**
     * Milliseconds before the first advance and between later ones; the handler reads it at each
     * repost, so a change applies from the next scheduled step.
     */
    private int delayTime = 5000;//时间间隔
    /**
     * Keeps startScroll from starting a second message chain while one is running, and lets
     * stopScroll skip the cancel when nothing is running.
     */
    private boolean isStart = false;//是否开始
    private MHandler mHandler;

    public AutoScrollViewPager(@NonNull Context context) {
        super(context);
        mHandler = new MHandler(this);
    }

    public AutoScrollViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new MHandler(this);
    }

    public AutoScrollViewPager setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets pageCount to the list size, or 0 for null; call before setDotLayout and init, which
     * read both.
     */
    public AutoScrollViewPager setDatas(List<? extends IViewPagerData> dataList) {
        this.dataList = dataList;
        pageCount = this.dataList == null ? 0 : this.dataList.size();
        return this;
    }

    public AutoScrollViewPager setDotResource(int resourceId) {
        this.dotResource = resourceId;
        return this;
    }

    /**
     * Shows the first title at once, so titles must be non-empty and textView non-null here; later
     * titles are picked per page in onPageSelected.
     */
    public AutoScrollViewPager setTitles(List<String> titles, TextView textView) {
        this.titles = titles;
        this.textView = textView;
        this.textView.setText(titles.get(0));
        return this;
    }

    public AutoScrollViewPager setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public AutoScrollViewPager setLooping(boolean looping) {
        isLooping = looping;
        return this;
    }

    /**
     * Clears old dots, then adds one 10 by 10 pixel view per item with dotResource as background
     * and an 18 pixel right margin on all but the last. A null layout returns with nothing
     * changed; a null or empty list leaves the layout empty.
     */
    public AutoScrollViewPager setDotLayout(LinearLayout linearLayout, int dot_interval) {
        if (linearLayout == null)
            return this;
        this.linearLayout = linearLayout;
        this.dotSize = dot_interval;
        if (dotSize == 0) {
            DensityUtil.dp2px(8f);
        }
        //清除原点
        dots.clear();
        this.linearLayout.removeAllViews();
        if (this.dataList == null || this.dataList.size() <= 0)
            return this;
        pageCount = this.dataList == null ? 0 : this.dataList.size();
        //动态添加点
        for (int i = 0; i < pageCount; i++) {
            //创建对象
            ImageView dot = new ImageView(getContext());
            //为对象设置资源
            dot.setBackgroundResource(dotResource);
            //设置布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            //设置间距
            if (i != pageCount - 1) {
                params.rightMargin = 18;
            } else {
                params.rightMargin = 0;
            }
            //添加到父容器
            this.linearLayout.addView(dot, params);
            dots.add(dot);
        }
        return this;
    }

    /**
     * Expects the data, and any dots, to be set first; selects the first dot, attaches a new
     * adapter and page listener, then starts auto-scroll.
     */
    public void init() {
        //初始化当前页面 currentIndex  0
        currentIndex = 0;
        if (dots != null && dots.size() > 0) {
            //设置第一个点选中
            dots.get(currentIndex % pageCount).setSelected(false);
            dots.get(0).setSelected(true);
        }
        PagerAdapter pagerAdapter = new MyPagerAdapter();
        addOnPageChangeListener(new PageScrollListener());
        setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        startScroll();
    }

    //开始
    public void startScroll() {
        if (!isStart) {
            isStart = true;
            // Only this first message is sent from here; MHandler posts each later one after it
            // advances.
            Message obtain = Message.obtain();
            obtain.what = 1;
            mHandler.sendMessageDelayed(obtain, delayTime);
        }
    }

    //暂停
    public void stopScroll() {
        if (isStart) {
            isStart = false;
            // A null token removes every pending message, which ends the chain MHandler would
            // otherwise repost.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Creates pages on demand from wrapped positions, so with 3 items positions 4 and 7 both show
     * item 1.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (isLooping) {
                return Integer.MAX_VALUE;
            } else {
                return dataList == null ? 0 : dataList.size();
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A view from the listener is used when it returns one for the item; otherwise a
            // FIT_XY ImageView loads the item's getImgUrl through Glide. getItemView runs twice,
            // once to test and once to use.
            if (listener != null && listener.getItemView(dataList.get(position % dataList.size())) != null) {
                View view = listener.getItemView(dataList.get(position % dataList.size()));
                ViewPager.LayoutParams param = new ViewPager.LayoutParams();
                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                container.addView(view, param);
                // Each page gets its own touch handler, so a tap on any page pauses scrolling and
                // can report a click.
                view.setOnTouchListener(new PageOntouchEvent());
                return view;
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(10, 0, 10, 10);
                ViewPager.LayoutParams param = new ViewPager.LayoutParams();
                //设置缩放
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                //设置宽高自适应
                imageView.setAdjustViewBounds(true);
                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // When the list is shorter than the wrapped position the load is skipped and the
                // page stays blank.
                if (dataList != null && dataList.size() > position % pageCount) {
                    Glide.with(getContext()).load(dataList.get(position % pageCount).getImgUrl()).into(imageView);
                }
                container.addView(imageView, param);
                imageView.setOnTouchListener(new PageOntouchEvent());
                return imageView;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * On each selection moves the highlight from the previous dot to the new one, updates the
     * title and tells the listener, all by item index, position modulo pageCount.
     */
    class PageScrollListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //把当前高亮点去掉
            if (dots != null && dots.size() > (currentIndex % pageCount))
                dots.get(currentIndex % pageCount).setSelected(false);
            //改变当前页面
            currentIndex = position;
            //设置高亮点
            if (dots != null && dots.size() > (currentIndex % pageCount))
                dots.get(currentIndex % pageCount).setSelected(true);
            if (titles != null && textView != null) {
                textView.setText(titles.get(currentIndex % pageCount));
            }
            if (listener != null)
                listener.onPageChange(currentIndex % pageCount);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Consumes every touch. DOWN pauses auto-scroll and UP or CANCEL resumes it. A click is an UP
     * under 300 ms whose X stays within the touch slop of the DOWN X.
     */
    class PageOntouchEvent implements OnTouchListener {
        int downx = 0;
        long downTime = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    startScroll();
                    break;
                case MotionEvent.ACTION_DOWN:
                    stopScroll();
                    downx = (int) event.getRawX();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    int lastx = (int) event.getRawX();
                    // Example: DOWN at x 200 and UP at x 205 after 150 ms, with a touch slop of 8
                    // pixels, reports a click on item currentIndex % pageCount.
                    if ((Math.abs(lastx - downx) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) && ((System.currentTimeMillis() - downTime) < 300) && listener != null) {
                        //回调监听
                        listener.onItemClick(currentIndex % pageCount);
                    }
                    startScroll();
                    break;
            }
            return true;
        }
    }


    /**
     * Holds the pager weakly so a pending delayed message does not keep it alive; once the pager
     * is collected, the message is dropped and the chain stops.
     */
    static class MHandler extends Handler {
        WeakReference<AutoScrollViewPager> reference;

        MHandler(AutoScrollViewPager viewPager) {
            reference = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoScrollViewPager viewPager = reference.get();
            if (viewPager != null) {
                if (msg.what == 1) {
                    //切换到下一页
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // Reposting after each advance keeps scrolling going; without looping,
                    // ViewPager clamps the index, so the pager stays on its last page.
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    sendMessageDelayed(obtain, viewPager.delayTime);
                }
            }
        }
    }

    /**
     * getItemView may return null to use the default image page; the other callbacks receive item
     * indices, not pager positions.
     */
    public interface OnActionListener {
        void onItemClick(int index);

        void onPageChange(int index);

        View getItemView(IViewPagerData data);
    }


    /**
     * Sets the height from the window width at a 351 to 128 width-to-height ratio, ignoring the
     * parent's height spec; a 1080 pixel wide window gives about 1080 * 128 / 351 = 393 pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = DensityUtil.dp2px(128);//128 dp
        int width = DensityUtil.dp2px(351);//351 dp
        float windowWidth = DensityUtil.getWindowWidth(getContext());
        int measureHeight = (int) (windowWidth * height / width);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                measureHeight, MeasureSpec.EXACTLY));
    }
}
