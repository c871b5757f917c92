/*
 * Shows posts in a RecyclerView inside a pull-to-refresh layout, loading them 20 per page from
 * AppDataService, and handles each post's actions: open detail, browse photos, delete your own
 * post, block or report someone else's, or reveal your identity to the author. The first onResume,
 * a pull-down refresh and a publish event each reset currentPage to 1 before calling
 * getDynamicList, while load-more raises it first. getDynamicList replaces or appends rows, then
 * turns load-more on or off by comparing the adapter's size with the server's total. currentPage
 * is state shared by these paths. Network calls and RxBus subscriptions are tied to lifecycle
 * events through AutoDispose.
 */
package com.fenvolin.feelike.circle.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.loadMoreFailed
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.CommonValueBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.viewbinder.DynamicListAdapter
import com.fenvolin.feelike.circle.viewbinder.DynamicReportAdapter
import com.fenvolin.feelike.constant.PublishDynamicSuccessEvent
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.widget.dialog.CommentDelDialog
import com.fenvolin.feelike.widget.dialog.CommentMoreDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.dialog_circle_report.view.*
import kotlinx.android.synthetic.main.fragment_community.*

/**
 * 圈子帖子列表页
 */
open class CommunityFragment : BaseFragment() ,OnDynamicClickListener{

    // One-based page counter shared by refresh, load-more, first load and the publish event, all
    // of which set it before they request a page.
    protected var currentPage = 1
    // Assigned in initView, so anything that runs before initView and touches it throws.
    protected lateinit var adpater: DynamicListAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_community
    }

    override fun initView(view: View?) {
        // 动态列表
        recyclerViewCircle.layoutManager = TopLinearLayoutManager(context)
        adpater = DynamicListAdapter(context!!)
        recyclerViewCircle.adapter = adpater
        // A change duration of 0 makes item-change animations finish at once, so a row updated
        // through changeDynamic is redrawn in place.
        val animator = recyclerViewCircle.itemAnimator
        if (animator != null ){
            animator.changeDuration = 0
        }

        // A pull-down always restarts from page 1, and onResult then replaces the whole list
        // instead of appending.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                getDynamicList(currentPage)
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // The page number is raised before the request is sent, so currentPage names the
                // page most recently requested. A failed load-more moves it back by one.
                currentPage++
                getDynamicList(currentPage)
            }
        })
        adpater.setOnDynamicClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // A SimpleDynamicBean posted on RxBus updates the matching row through changeDynamic. This
        // subscription ends at the fragment's ON_DESTROY, not the view's.
        RxBus.getInstance().toObservable(SimpleDynamicBean::class.java).run {
            this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@CommunityFragment, Lifecycle.Event.ON_DESTROY)))
        }.subscribe(Consumer<SimpleDynamicBean> {

            adpater?.changeDynamic(it)
        }, Consumer<Throwable> {
            it.printStackTrace()
        })

        // After a new post is published elsewhere, the list reloads from page 1 so the new post
        // can appear.
        RxBus.getInstance().toObservable(PublishDynamicSuccessEvent::class.java).run {
            this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@CommunityFragment, Lifecycle.Event.ON_DESTROY)))
        }.subscribe(Consumer<PublishDynamicSuccessEvent> {
            currentPage = 1
            getDynamicList(currentPage)
        }, Consumer<Throwable> {
            it.printStackTrace()
        })

    }

    // Makes only the first onResume of this fragment instance start the initial load. Later
    // resumes keep the current list.
    private var isLoad = false

    override fun onResume() {
        super.onResume()
        if (!isLoad) {
            isLoad = true
            currentPage = 1
            getDynamicList(currentPage)
        }
    }

    // Open so subclasses can load a different list. The request asks for 20 items and is disposed
    // when the view lifecycle reaches ON_DESTROY, so callbacks here touch views that still exist.
    protected open fun getDynamicList(page: Int) {

        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getDynamicList(page, 20).autoProcess().dispatchDefault().run {
                this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<SimpleDynamicBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<SimpleDynamicBean>>) {
                    // Page 1 ends the refresh and replaces the data. Any other page ends the
                    // load-more footer and appends.
                    if (page == 1) {
                        refreshLayout.finishRefresh()
                        adpater.setDatas(t.data.datas)
                    } else {
                        refreshLayout.finishLoadMore()
                        adpater.addDatas(t.data.datas)
                    }

                    // t.data.count is the server's total. With count 45, pages 1 and 2 leave 20
                    // and 40 items, so load-more stays on. Page 3 adds 5, giving 45 >= 45, which
                    // shows the no-more footer and disables load-more.
                    if (adpater.itemCount >= t.data.count) {
                        refreshLayout.setNoMoreData(true)
                        refreshLayout.setEnableLoadMore(false)
                    } else {
                        refreshLayout.setNoMoreData(false)
                        refreshLayout.setEnableLoadMore(true)
                    }

                    // After a full replacement, the list scrolls back to the top so the first item
                    // of the fresh data is visible.
                    if (page == 1) {
                        recyclerViewCircle.smoothScrollToPosition(0)
                    }
                }

                override fun onError(e: Throwable) {
                    // ApiObservable's own error handling runs first. Then the footer is closed and
                    // the page counter corrected.
                    super.onError(e)
                    loadMoreFailed(page)
                }
            })
    }

    /**
     * Ends the footer of a failed later page and steps currentPage back, as
     * RefreshLayout.loadMoreFailed says. Subclasses that load their own list call it from their
     * request's onError.
     */
    protected fun loadMoreFailed(page: Int) {
        // Stores the value the extension returns, so currentPage is set back only through this one
        // path.
        currentPage = refreshLayout.loadMoreFailed(page, currentPage)
    }

    override fun onItemClick(bean: SimpleDynamicBean) {
        // 展开帖子详情
        if (context != null) {
            DynamicDetailActivity.startAction(context!!, bean)
        }
    }

    // A comment tap opens the same detail screen as a tap on the item.
    override fun onCommentClick(bean: SimpleDynamicBean) {
        // 展开帖子详情
        if (context != null) {
            DynamicDetailActivity.startAction(context!!, bean)
        }
    }

    override fun onMoreClick(bean: SimpleDynamicBean) {
        // more dialog
        if (bean.fuser_id == UserInfoManager.getInstance().myInfo._id) {
            CommentDelDialog.Builder(
                activity
            )
                .setOnSelectListener(object : CommentDelDialog.BindClickListener {
                    // In this dialog, the delete confirmation hangs on onSetNormalClick. Deletion
                    // only runs after the user presses "确定".
                    override fun onSetNormalClick() {
                        NormalDialog.Builder(activity!!).isCancelableOnTouchOutside(false)
                            .message("确定删除帖子？")
                            .negativeText("取消").positiveText("确定")
                            .positiveListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    deleteTreeHole(bean)
                                }

                            })
                            .create().show()
                    }

                    override fun onDeleteClick() {

                    }

                })
                .build()
                .show()
        } else {
            CommentMoreDialog.Builder(activity)
                .setOnSelectListener(object : CommentMoreDialog.BindClickListener {
                    // Confirms first, because blocking hides everything the author posts. It then
                    // sends the author id and post id to setNoSeeDynamic.
                    override fun onPingbi() {
                        NormalDialog.Builder(context!!).isCancelableOnTouchOutside(false)
                            .message("屏蔽后，您将无法看到对方发布的任何内容。")
                            .negativeText("取消").positiveText("确定")
                            .positiveListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    setNoSeeDynamic(bean.fuser_id, bean._id)
                                }

                            })
                            .create().show()
                    }

                    // Reporting first needs the list of reasons, which may come from the cache or
                    // the network.
                    override fun onJubao() {
                        getReportReasonData(bean)
                    }

                    override fun onCancle() {

                    }
                })
                .build()
                .show()
        }

    }

    override fun onPhotoClick(position: Int, data: List<CommonContentBean>) {
        // Copies only the entries whose content is non-empty and hands that list to the image
        // browser with the tapped position.
        val list = ArrayList<CommonContentBean>()
        data.forEach {
            if (TextUtil.isNotEmpty(it.content)) {
                list.add(it)
            }
        }
        DynamicImageBrowserActivity.actionStart(activity, list, position, false)
    }

    /**
     * 屏蔽某个人的某条动态
     */
    protected fun setNoSeeDynamic(userId: Int, f_tree_hole_id: Int) {
        // Success shows a toast and calls autoRefresh. That fires the refresh listener, so the
        // list reloads from page 1 as the server now returns it.
        val observable = RetrofitManger.getInstance().getService(AppDataService::class.java)
            .shieldUser(userId, f_tree_hole_id).dispatchDefault().autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        observable.subscribe(object : ApiObservable<BaseResult<Any>>() {
            override fun onResult(t: BaseResult<Any>?) {
                ToastUtils.showToast("已屏蔽", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                // With no lifecycle event given, AndroidLifecycleScopeProvider.from(this) disposes
                // on the event that matches the current state.
                refreshLayout.autoRefresh()
            }
        })
    }

    /**
     * 删除帖子
     */
    fun deleteTreeHole(bean: SimpleDynamicBean) {
        // On success the post is removed only from the adapter. No reload happens, so the
        // load-more state computed from the server count stays as it was.
        val observable = RetrofitManger.getInstance().getService(AppDataService::class.java)
            .deleteDynamic(bean._id).dispatchDefault().autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        observable.subscribe(object : ApiObservable<BaseResult<Any>>() {
            override fun onResult(t: BaseResult<Any>?) {
                ToastUtils.showToast("删除成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                adpater.removeDynamic(bean)
            }
        })
    }

    protected fun getReportReasonData(bean: SimpleDynamicBean) {
        // Reasons cached in NormalDataManager are reused, and a network request is made only when
        // the cache is null or empty.
        if (NormalDataManager.getInstance().reportReasonList != null && NormalDataManager.getInstance().reportReasonList.size > 0) {
            showReportDialog(NormalDataManager.getInstance().reportReasonList, bean)
            return
        }
        // Fetches the first 20 reasons, stores them in the shared cache for later reports, then
        // opens the dialog.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getReportReason(1, 20).dispatchDefault().run {
                this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@CommunityFragment)))
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<CommonValueBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<CommonValueBean>>) {
                    NormalDataManager.getInstance().reportReasonList = t.data.datas
                    showReportDialog(t.data.datas, bean)
                }
            })
    }

    private fun showReportDialog(datas: List<CommonValueBean>?, bean: SimpleDynamicBean) {
        // Returns without showing anything when the fragment is detached or there are no reasons
        // to choose from.
        if (context==null || datas == null || datas.isEmpty()) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_circle_report, null)
        val builder = NormalDialog.Builder(context!!)
        val dialog = builder.contentView(view).create()
        val adapter = DynamicReportAdapter(context!!, datas)
        // Cancel only closes the dialog, and nothing is sent.
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // Confirm requires a selected reason. Without one, an error toast appears and the
            // dialog stays open so the user can pick.
            if (TextUtil.isEmpty(adapter.selectReason)) {
                showErrorToast("请选择举报原因")
            } else {
                reportDynamic(bean, adapter.selectReason!!)
                dialog.dismiss()
            }
        }
        // recyclerViewReason is found through the synthetic import on the inflated dialog view,
        // not the fragment layout.
        view.recyclerViewReason.layoutManager = LinearLayoutManager(context)
        view.recyclerViewReason.adapter = adapter
        dialog!!.show()
    }

    internal fun reportDynamic(bean: SimpleDynamicBean, content: String?) {
        // Sends the post's author id and post id with null in the third slot, and the chosen
        // reason text as content.
        val observable = RetrofitManger.getInstance().getService(AppDataService::class.java)
            .reportDynamicOrComment(bean.fuser_id, bean._id, null, content).dispatchDefault()
            .autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        observable.subscribe(object : ApiObservable<BaseResult<Any>>() {
            override fun onResult(t: BaseResult<Any>?) {
                ToastUtils.showToast("已举报", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
            }
        })
    }

    override fun onGoUserDetail(userId: Int) {
        // Uses activity!!, so it must only be called while the fragment is attached.
        UserHomeActivity.startAction(activity!!, userId)
    }

    fun publishMe(bean: SimpleDynamicBean) {
        // Does nothing when the fragment has no context. Otherwise it asks for confirmation,
        // because the request reveals your identity to the author by private message.
        context?.run {
            NormalDialog.Builder(this)
                .message("您正在申请认识对方,系统会以私信的方式向对方公开您的身份")
                .negativeText("再想想").isCancelableOnTouchOutside(false)
                .negativeListener(object : View.OnClickListener {
                    // "再想想" only closes the dialog.
                    override fun onClick(v: View) {}
                })
                .positiveText("确定公开")
                .positiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        doPublishMe(bean)
                    }
                }).create().show()
        }
    }

    fun doPublishMe(bean: SimpleDynamicBean) {
        val observable = RetrofitManger.getInstance().getService(AppDataService::class.java)
            .publishMe( bean._id, bean.fuser_id).dispatchDefault()
            .autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        observable.subscribe(object : ApiObservable<BaseResult<Any>>() {
            override fun onResult(t: BaseResult<Any>?) {
                // Checks isSuccess itself. A failed result shows the server's message with the
                // warning icon instead of the success toast.
                if (t!!.isSuccess) {
                    ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                } else {
                    ToastUtils.showToast(
                        t.message,
                        Toast.LENGTH_LONG,
                        R.mipmap.icon_toast_warning
                    )
                }
            }
        })
    }

    override fun onGoPublishUser(bean: SimpleDynamicBean) {
        // The adapter's reveal-identity action goes through the same confirmation dialog as
        // publishMe.
        publishMe(bean)
    }

    override fun showDialog() {

    }

    override fun hideDialog() {
    }
}
