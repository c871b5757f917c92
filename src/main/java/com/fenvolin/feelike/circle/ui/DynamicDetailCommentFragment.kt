/*
 * Shows one comment tab (newest or hottest) for a post inside the post detail screen. It shares an
 * activity-scoped DynamicDetailViewModel with its host and the other tabs. initView reads the
 * arguments, builds the adapter and requests page 1. It then subscribes to the list LiveData
 * matching type, to commentChange and to loadErroe. Load-more raises currentPage before each
 * request, and errors roll it back. Adapter callbacks go to the view model, to the host
 * DynamicDetailActivity, or to a confirm-then-request flow for revealing identity.
 */
package com.fenvolin.feelike.circle.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.circle.DynamicDetailViewModel
import com.fenvolin.feelike.circle.bean.DynamicCommentBean
import com.fenvolin.feelike.circle.viewbinder.DynamicDetailAdpater
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_comment_list.*

/**
 * 朋友圈详情里面评论网络请求的Tab
 */
class DynamicDetailCommentFragment : BaseFragment() ,DynamicDetailAdpater.OnCommentClickListener{
    // Picks the tab: 0 observes newCommentList, any other value observes hotCommentList. It is
    // also sent with every getCommentList call.
    private var type = 0
    private var dynamicId = 0
    private lateinit var viewModel: DynamicDetailViewModel
    private lateinit var adapter: DynamicDetailAdpater
    // Page last requested, starting at 1. Load-more raises it before requesting, and a failed
    // load-more lowers it again.
    private var currentPage=1



    override fun initView(view: View?) {
        // Missing arguments fall back to 0, which means the newest tab and post id 0.
        type = arguments?.getInt("type", 0) ?: 0
        dynamicId = arguments?.getInt("id", 0) ?: 0
        adapter = DynamicDetailAdpater(context!!)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // A zero change duration stops the change animation from flashing rows that
        // changeCommentData updates in place.
        recyclerView.itemAnimator?.changeDuration = 0
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setEnableNestedScroll(true)

        // Scoped to the activity, so every tab and the host share one instance and its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(DynamicDetailViewModel::class.java)
        // When the view model already holds the post, the adapter gets it before any comment page
        // arrives.
        val dynamicData=viewModel.getDynamicData()
        if(dynamicData!=null){

            adapter.setDynicData(dynamicData)

        }
        // The request is sent before the observers below are attached. LiveData delivers its
        // latest value when an observer becomes active, so a fast result is not lost.
        viewModel.getCommentList(type, currentPage)

        if (type == 0) {
            viewModel.newCommentList.observe(this, Observer {
                adapter.setData(it.datas)
                // More pages remain while shown rows are fewer than the server count. For example,
                // 20 shown of 45 resets the no-more state, while 45 of 45 ends loading with no
                // more data.
                if(adapter.itemCount<it.count){
                    //重置没有更多数据状态
                    refreshLayout.finishLoadMore()
                    refreshLayout.resetNoMoreData()
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                updateListView()
            })
        } else {
            viewModel.hotCommentList.observe(this, Observer {
                adapter.setData(it.datas)
                if(adapter.itemCount<it.count){
                    //重置没有更多数据状态
                    refreshLayout.finishLoadMore()
                    refreshLayout.resetNoMoreData()
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                updateListView()
            })
        }
        // Edits such as likes and deletes arrive here as single changes. The boolean tells the
        // adapter which tab it serves (true for newest), and the empty view is rechecked
        // afterwards.
        viewModel.commentChange.observe(this, Observer {
            if (type == 0) {
                adapter.changeCommentData(it,true)
            } else {
                adapter.changeCommentData(it,false)
            }
            if (adapter.itemCount == 0) {
                rlEmpty.visibility = View.VISIBLE
            } else {
                rlEmpty.visibility = View.GONE
            }

        })
        viewModel.loadErroe.observe(this, Observer {
            // The page is rolled back only for a failed load-more past page 1. For example, a
            // failed page 3 returns the count to 2, so the next pull asks for 3 again.
            if (refreshLayout?.isLoading == true && currentPage > 1) {
                currentPage -= 1
            }
            refreshLayout?.finishLoadMore()
        })
        refreshLayout.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage += 1
                viewModel.getCommentList(type,currentPage)
            }

        })
        // Pull-to-refresh is off, so a full reload happens only through refreshData.
        refreshLayout.setEnableRefresh(false)

        adapter.setOnCommentClickListener(this)

    }

    // Shows the empty placeholder when the adapter holds no rows, and hides it otherwise.
    fun updateListView(){
        if (adapter.itemCount == 0) {
            rlEmpty.visibility = View.VISIBLE
        } else {
            rlEmpty.visibility = View.GONE
        }
    }

    override fun showDialog() {

    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_list
    }

    companion object {
        /**
         * @param type 0最新 1最热
         */
        fun newInstance(type: Int, dymamicId: Int): DynamicDetailCommentFragment {
            val newsFragment = DynamicDetailCommentFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("id", dymamicId)
            newsFragment.arguments = bundle

            return newsFragment
        }
    }

    override fun onLikeUnlike(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean, isLike: Boolean) {
        viewModel.likeOrUnlikeComment(commentParent,commentThis,isLike)
    }

    override fun onDeleteComment(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean) {
        viewModel.deleteComment(commentParent,commentThis)
    }

    override fun onCommentClick(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean) {
        // Tapping a reply, whose id differs from its parent's, targets that reply's author.
        // Tapping the top-level comment passes nulls, so the reply goes to the comment itself.
        if(commentParent._id!=commentThis._id){
            (activity as DynamicDetailActivity).replyComment(commentParent,commentThis.fuser_id,commentThis.fuser_name)
        }else{
            (activity as DynamicDetailActivity).replyComment(commentParent,null,null)
        }

    }

    override fun onUserClick(userId: Int) {
        UserHomeActivity.startAction(activity!!,userId)

    }

    override fun onReportClick(userId: Int, dynamicId: Int?, commentId: Int?) {
        // Reports are forwarded only when the host is a DynamicDetailActivity, and are ignored
        // otherwise.
        if(activity is DynamicDetailActivity){
            (activity as DynamicDetailActivity).getReportReasonData(userId,dynamicId,commentId)
        }
    }

    //刷新数据
    fun refreshData(){
        // Starts again from page 1. Results come back through the list observer registered in
        // initView.
        currentPage=1
        viewModel.getCommentList(type,currentPage)
    }


    fun goPublisMe(commentThis: DynamicCommentBean){
        // Shows nothing and sends nothing when the fragment has no context. Only the positive
        // button leads to doPublishMe.
        context?.let {
            NormalDialog.Builder(it)
                .message("您正在申请认识对方,系统会以私信的方式向对方公开您的身份")
                .negativeText("再想想")
                .isCancelableOnTouchOutside(false)
                .negativeListener(View.OnClickListener { })
                .positiveText("确定公开")
                .positiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        doPublishMe(commentThis)
                    }

                })
                .create().show()
        }

    }
    fun doPublishMe(commentThis: DynamicCommentBean){
        // Sends the comment's tree hole id and author id. AutoDispose ties the subscription to
        // this fragment's lifecycle, so the callback does not run after the matching teardown
        // event.
        RetrofitManger.getInstance().getService(AppDataService::class.java).publishMe(commentThis.f_tree_hole_id, commentThis.fuser_id)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    // Success shows a fixed confirmation toast, and failure shows the server's
                    // message with a warning icon.
                    if (t!!.isSuccess) {
                        ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    } else {
                        ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                    }
                }

            })
    }

    // The adapter's request to reveal identity always goes through the confirmation dialog first.
    override fun onGoPublishMe(commentThis: DynamicCommentBean) {
        goPublisMe(commentThis)
    }


}
