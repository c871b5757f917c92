/*
 * Shows a list of recommended user cards, optionally followed by one summary row with counts and
 * an auto-scrolling banner. The card rows come from datas. When lastData is non-null it adds one
 * extra row at index datas.size, which getItemViewType tags TYPE_EMPTY; onCreateViewHolder and
 * onBindViewHolder use that tag to choose LastDataHolder or DataHolder. Click listeners are kept
 * in fields and read only when a click happens, so callers may set them before or after rows are
 * bound. setRemarkName and setIsFollow change matching beans in place and refresh only those rows.
 */
package com.fenvolin.feelike.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.viewpager.AutoScrollViewPager
import com.mimeren.basemodule.viewpager.IViewPagerData
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.ui.DynamicPublishActivity
import com.fenvolin.feelike.listener.OnSeeMoreListener
import com.fenvolin.feelike.listener.OnUserClickListener
import com.fenvolin.feelike.listener.OnUserLikeClickListener
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.user.activity.MyQuestionActivity
import com.fenvolin.feelike.user.bean.FindListData
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.widget.RecommendUserCard

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_find_last_data.*
import kotlinx.android.synthetic.main.item_find_recommend.*

/**
 * 发现模块
 */
class FindContentAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var datas: MutableList<UserInfoDetailBean> = mutableListOf()
    private var likeClickListener: OnUserLikeClickListener? = null
    private var userClickListener: OnUserClickListener? = null
    private var seeMoreClickListener: OnSeeMoreListener? = null
    private var lastData: FindListData? = null

    fun setNewData(data: List<UserInfoDetailBean>) {
        // The cast keeps the caller's list object itself rather than a copy, and every row is
        // rebound afterwards.
        datas = data as MutableList<UserInfoDetailBean>
        notifyDataSetChanged()
    }

    // Every bean whose _id matches gets the new remark and a refresh of its own row, so duplicate
    // ids each update and an unknown id changes nothing. The list index equals the adapter
    // position because card rows always come before the summary row.
    fun setRemarkName(userId: Int, remark_name: String) {
        if (datas.size > 0) {
            datas.forEachIndexed { index, userInfoDetailBean ->
                if (userInfoDetailBean._id == userId) {
                    userInfoDetailBean.remarkName = remark_name
                    notifyItemChanged(index)
                }
            }
        }
    }

    // Besides followId, this records the current user's id from UserInfoManager as follow_user_id.
    fun setIsFollow(userId: Int, followId: Int) {
        if (datas.size > 0) {
            datas.forEachIndexed { index, userInfoDetailBean ->
                if (userInfoDetailBean._id == userId) {
                    userInfoDetailBean.follow_id = followId
                    userInfoDetailBean.follow_user_id = UserInfoManager.getInstance().myInfo._id
                    notifyItemChanged(index)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_EMPTY) {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_find_last_data, parent, false)
            return LastDataHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_find_recommend, parent, false)
            return DataHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // Example: 10 beans plus lastData give 11 rows, and the summary row sits at position 10.
        return if (lastData != null) datas.size + 1 else datas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            (holder as LastDataHolder).bind(lastData)
        } else {
            (holder as DataHolder).bind(datas[position])
        }

    }

    // Example: with 3 beans and lastData set, positions 0 to 2 are TYPE_DATA and position 3 is
    // TYPE_EMPTY. With no beans, position 0 is the summary row.
    override fun getItemViewType(position: Int): Int {
        if (lastData == null) {
            return TYPE_DATA
        } else {
            if (position == datas.size) {
                return TYPE_EMPTY
            } else {
                return TYPE_DATA
            }
        }
    }

    fun setOnUserLikeClickListener(likeClickListener: OnUserLikeClickListener) {
        this.likeClickListener = likeClickListener
    }

    fun setOnUserClickListener(userClickListener: OnUserClickListener) {
        this.userClickListener = userClickListener
    }

    fun setOnSeeMoreClick(seeMoreClickListener: OnSeeMoreListener) {
        this.seeMoreClickListener = seeMoreClickListener
    }

    fun setLastData(data: FindListData?) {
        lastData = data
        notifyDataSetChanged()
    }


    inner class DataHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: UserInfoDetailBean) {
            (userCord as RecommendUserCard).setInfo(data)
            // The listeners are looked up at click time, so a click while a listener is still null
            // is ignored.
            userCord.setOnUserLikeClickListener { likeClickListener?.onLikeClick(data) }
            userCord.setOnUserClickListener { userClickListener?.onUserClick(it) }
        }

    }

    inner class LastDataHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Runs once per holder, so the pager setup and the see-more handler are not repeated on
         * each rebind.
         */
        init {
            viewPager.setLooping(true)
            viewPager.setDelayTime(5000)
            viewPager.setDotResource(R.drawable.selector_find_dot_viewpager)

            btnSeeMore.setOnThrottleClickListener { seeMoreClickListener?.onSeeMoreClick() }
        }

        fun bind(data: FindListData?) {
            data?.run {
                tvTime.text = recommend_time
                tvFollowCount.text = "你关注了 $follow_count 位新朋友！"
                tvApplyCount.text = "发出了 $apply_friend_count 份好友申请答卷"
                // This listener removes itself on the first pre-draw, so the layout change runs
                // once per bind. It sets llContent to 377dp tall and pushes llDot down so the dots
                // sit 10dp above the bottom of a region whose height scales with window width in
                // the ratio 128:351. Example: if the window is as wide as 351dp, dotViewHeight
                // equals 128dp and the top padding is 118dp. The product is computed before the
                // division, which limits integer truncation.
                llContent.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        llContent.viewTreeObserver.removeOnPreDrawListener(this)
                        val params = llContent.layoutParams
                        params.height = DensityUtil.dp2px(377f)
                        val dotViewHeight = DensityUtil.dp2px(128f) * DensityUtil.getWindowWidth(context) / DensityUtil.dp2px(351f)
                        llContent.layoutParams = params
                        llDot.setPadding(0, dotViewHeight - DensityUtil.dp2px(10f), 0, 0)
                        // Returning true lets the current draw go ahead.
                        return true
                    }
                })

                // A null banner list produces zero dots.
                viewPager.setDotLayout(llDot, banners?.size ?: 0)
                viewPager.setDatas(banners)
                viewPager.setOnActionListener(object : AutoScrollViewPager.OnActionListener {
                    override fun getItemView(iViewPagerData: IViewPagerData?): View? {
                        return null
                    }

                    // Each content_type is checked on its own: 1 opens target_url in UrlActivity
                    // only when the URL is not empty, 2 starts ID-card verification, 3 opens the
                    // user's questions, and 4 opens the publish screen. Any other value does
                    // nothing.
                    override fun onItemClick(postion: Int) {
                        if (banners!![postion].content_type == 1) {
                            if (TextUtil.isNotEmpty(banners!![postion].target_url)) {
                                val target_url = banners!![postion].target_url
                                UrlActivity.start(context, target_url, null)
                            }
                        }

                        if (banners!![postion].content_type == 2) {
                            IdCardVerifyActivity.startAction(context)
                        }
                        if (banners!![postion].content_type == 3) {
                            MyQuestionActivity.startAction(context)
                        }

                        if (banners!![postion].content_type == 4) {
                            DynamicPublishActivity.startAction(context)
                        }
                    }

                    override fun onPageChange(page: Int) {
                    }
                })
                // Called last, after the dots, the data and the action listener are in place.
                viewPager.init()
            }
        }
    }


    // These values tell the two row layouts apart. TYPE_EMPTY marks the trailing summary row.
    companion object {
        val TYPE_EMPTY = 2
        val TYPE_DATA = 1

    }
}
