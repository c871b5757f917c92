/*
 * Shows a one-item-at-a-time vertical pager of recommended users, with a dismissible notice
 * banner, and reacts to follow, remark-name and filter events from elsewhere in the app. Data
 * flows from FindViewModel's LiveData into FindContentAdapter, and user actions go back to the
 * view model or open other activities. currentPage is shared by onStart, the filter event, the
 * list observer and the scroll listener, and each of them advances or resets it before calling
 * loadUserList. initView must run before onStart, because onStart uses the lateinit viewmodel that
 * initView assigns.
 */
package com.fenvolin.feelike.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.FindHistoryActivity
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.constant.FollowUserEvent
import com.fenvolin.feelike.constant.RemarkNameEvent
import com.fenvolin.feelike.constant.SetFindFilterEvent
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.listener.OnSeeMoreListener
import com.fenvolin.feelike.listener.OnUserClickListener
import com.fenvolin.feelike.listener.OnUserLikeClickListener
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.activity.LiveVerifyActivity
import com.fenvolin.feelike.user.activity.PreferenceFilterActivity
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.viewbinder.FindContentAdapter
import com.fenvolin.feelike.viewmodel.FindViewModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * 寻人
 */
class FindFragment : BaseFragment() {
    /**
     * Page number of the most recent normal load. It is reset to 1 by onStart and by the filter
     * event, and advanced by the list observer and by the scroll listener when more feed data
     * exists.
     */
    private var currentPage = 1
    private lateinit var contentAdapter: FindContentAdapter
    private lateinit var viewmodel: FindViewModel
    private lateinit var helper: PagerSnapHelper
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Assigned once in showPhotoTip and never cleared in this class, so the upload-photo tip
     * appears at most once per fragment instance.
     */
    private var mNormalDialog: NormalDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun initView(view: View?) {

        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        contentAdapter = FindContentAdapter(context!!)
        // A zero change duration stops the item animator from cross-fading a card when the adapter
        // updates its follow state or remark name.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator?.changeDuration=0
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contentAdapter
        viewmodel = ViewModelProvider(this).get(FindViewModel::class.java)


        // The PagerSnapHelper makes each fling settle on exactly one full item, so the list
        // behaves like a vertical pager.
        helper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            }
        }
        helper.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))
        // Each emission replaces all adapter data. A page with fewer than two users triggers an
        // automatic request for the next page, so one user on page 1 leads to a load of page 2,
        // and another short page leads to page 3.
        viewmodel.userList.observe(this, Observer {
            contentAdapter.setNewData(it)
            if (it.size < 2) {
                currentPage++
                viewmodel.loadUserList(currentPage)
            }
        })

        // feed_data is cleared on this bean before it reaches the adapter, so the adapter receives
        // the last item without its feed content.
        viewmodel.lastData.observe(this, Observer {
            it.feed_data = null
            contentAdapter.setLastData(it)
        })

        viewmodel.notieBean.observe(this, Observer {
            // A notice is skipped when it is null or when its text matches the one the user last
            // closed with ivDelete, so a dismissed notice does not reappear on reload.
            if (it==null|| TextUtil.equals(lastCloseContent,it.content)) return@Observer
            requireView().findViewById<LinearLayout>(R.id.llNotification).visibility= View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNotification).text=it.content
            notificationUrl=it.target_url

        })

        // Every RxBus subscription here is disposed automatically at ON_DESTROY, and errors are
        // only printed, so a failing event does not end the fragment.
        RxBus.getInstance().toObservable(RemarkNameEvent::class.java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                contentAdapter.setRemarkName(it.userId,it.remark_name)
            }, {
                it.printStackTrace()
            })

        //处理关注成功
        RxBus.getInstance().toObservable(FollowUserEvent::class.java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                contentAdapter.setIsFollow(it.userId,it.followId)
            }, {
                it.printStackTrace()
            })

        // A filter change from the preference screen starts the paging again from page 1.
        RxBus.getInstance().toObservable(SetFindFilterEvent::class. java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                currentPage=1
                viewmodel.loadUserList(currentPage)
            }, {
                it.printStackTrace()
            })

        contentAdapter.setOnUserLikeClickListener(object : OnUserLikeClickListener {
            override fun onClick(user: UserInfoDetailBean, isLike: Boolean) {
                // A non-zero follow_id is treated as already followed, so the click unfollows.
                // Zero follows the user. The isLike argument is not consulted.
                if (user.follow_id!=0) {
                    //取消关注 传userid
                    viewmodel.followUser(user._id,false)
                } else {
                    //关注操作 传userid
                    viewmodel.followUser(user._id,true)
                }
            }
        })
        contentAdapter.setOnUserClickListener(object : OnUserClickListener {
            override fun onUserClick(userId: Int) {
                context?.let {
                    UserHomeActivity.startAction(it, userId)
                }
            }
        })

        contentAdapter.setOnSeeMoreClick(object : OnSeeMoreListener {
            override fun onSeeMoreClick() {
                context?.let {
                    // The current list is handed over through a shared static field before
                    // FindHistoryActivity opens. onResume clears that field when this fragment
                    // comes back to the front.
                    NormalDataManager.findUserList=viewmodel.userList.value
                    startActivity(Intent(context,FindHistoryActivity::class.java))
                }
            }

        })


        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loading and the photo tip wait until a swipe has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the view model reports more feed data, currentPage is advanced before
                    // the load. Otherwise a load of the next page is attempted only when the last
                    // card is showing, and currentPage is left unchanged. With itemCount 5 and
                    // first visible position 4, page currentPage+1 is requested and currentPage
                    // stays the same.
                    if (viewmodel.haveMoreFeedData()) {
                        viewmodel.loadUserList(++currentPage)
                        Log.d("addOnScrollListener", "has more data")
                    } else {
                        var visibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                        if (visibleItemPosition == contentAdapter.itemCount - 1) {
                            viewmodel.loadUserList(currentPage + 1)
                        }
                    }
                    // The tip check runs after every settled swipe, and the guards in showPhotoTip
                    // stop it from stacking dialogs.
                    showPhotoTip()

                }
            }

        })




        requireView().findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<LinearLayout>(R.id.llNotification).visibility=View.GONE
                // The closed text is remembered so the notieBean observer can recognize the same
                // notice later. It is read before the TextView is cleared.
                lastCloseContent=requireView().findViewById<TextView>(R.id.tvNotification).text.toString()
                requireView().findViewById<TextView>(R.id.tvNotification).text=""
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llNotification).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A click on the banner opens the link only when the notice supplied a non-empty
                // target_url and the fragment is still attached.
                if (TextUtil.isNotEmpty(notificationUrl)&&context!=null) {
                    UrlActivity.start(context!!, notificationUrl!!, "")
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context, PreferenceFilterActivity::class.java))
            }
        })


    }

    /**
     * The text of the notice the user last dismissed. The notieBean observer compares new notices
     * against it.
     */
    private var lastCloseContent:String?=null

    /**
     * 显示上传照片提示
     */
    fun showPhotoTip() {
        // The dialog is skipped when one was already created, when no own user info is loaded, or
        // when an education or live identity is verified or pending.
        if (mNormalDialog != null) return
        val myInfo = UserInfoManager.getInstance().myInfo ?: return
        if ( myInfo.isEducationIdentify() ||
            myInfo.isLiveIdentify() || myInfo.isLiveIdentify_ing() || myInfo.isEducationIdentify_ing()
        ) return
        // The negative button has an empty listener, so it only closes the dialog, and the outside
        // touch cannot dismiss it.
        mNormalDialog = NormalDialog.Builder(activity!!)
            .setType(2)
            .isCancelableOnTouchOutside(false)
            .negativeText("暂不上传")
            .negativeListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                }
            })
            .positiveText("立即上传")
            .positiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LiveVerifyActivity.startAction(activity!!)
                }
            })
            .setIcon(R.mipmap.icon_photo_tip, getDp(77), getDp(65))
            .message("上传本人封面照，经审核后即可上首页。亮出你最好最真实的一面吧~")
            .create()
        mNormalDialog!!.show()
    }

    /**
     * Target link of the notice that is currently shown, set by the notieBean observer and used by
     * the banner click.
     */
    private var notificationUrl:String?=null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun onResume() {
        super.onResume()
        // The list handed to FindHistoryActivity is only needed while that screen is open, so it
        // is released when this fragment resumes.
        NormalDataManager.findUserList=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onStart() {
        super.onStart()
        // Each start reloads from page 1, so returning from another activity shows fresh data and
        // resets the paging.
        currentPage = 1
        viewmodel.loadUserList(currentPage)
    }

}
