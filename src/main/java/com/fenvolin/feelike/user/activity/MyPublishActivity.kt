/*
 * Shows the signed-in user's own posts by putting a subclass of the community list fragment into
 * flContent and changing only how it fetches a page. The activity sets up the back button and
 * title and adds the fragment once. The fragment requests each page from AppDataService with the
 * current user's id from UserInfoManager, then fills the inherited adapter and refresh layout.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.ui.CommunityFragment
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * My own posts, with the community list's refresh, paging and post actions.
 */
class MyPublishActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_publish
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "我的发布"
        // After recreation, such as a rotation, the fragment manager restores the fragment in
        // flContent itself, so adding one every time would put a second list over the restored
        // one.
        if (supportFragmentManager.findFragmentById(R.id.flContent) == null) {
            supportFragmentManager.beginTransaction().add(R.id.flContent, MyPublishFragment()).commit()
        }
    }

    /**
     * Nothing is loaded here; the fragment requests its own pages through getDynamicList.
     */
    override fun initData() {
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    /**
     * The community list, loading only the current user's posts.
     */
    class MyPublishFragment : CommunityFragment() {
        /**
         * Only the request is replaced; the adapter, the refresh layout and loadMoreFailed come
         * from CommunityFragment. As a nested class rather than an inner one, it keeps the
         * no-argument constructor the fragment manager needs to rebuild it.
         */
        override fun getDynamicList(page: Int) {
            // The subscription is disposed at the view lifecycle's ON_DESTROY, so a late response
            // never reaches onResult after the view is gone, where requireView would throw.
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .getDynamicList(page, 20, 0, 1, UserInfoManager.getInstance().myInfo._id)
                .autoProcess().dispatchDefault()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : ApiObservable<BaseResult<CommonListResultBean<SimpleDynamicBean>>>() {
                    override fun onResult(t: BaseResult<CommonListResultBean<SimpleDynamicBean>>) {
                        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            refreshLayout.finishRefresh()
                            adpater.setDatas(t.data.datas)
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewCircle).scrollToPosition(0)
                        } else {
                            refreshLayout.finishLoadMore()
                            adpater.addDatas(t.data.datas)
                        }
                        // Compares what the adapter now holds with the server's total. Example:
                        // page 1 returns 20 items with a count of 45, and 20 < 45 keeps load-more
                        // on; pages 2 and 3 then add 20 and 5, and 45 >= 45 turns it off.
                        val noMore = adpater.itemCount >= t.data.count
                        refreshLayout.setNoMoreData(noMore)
                        refreshLayout.setEnableLoadMore(!noMore)
                    }

                    // onResult, which finishes the refresh or load-more, never runs on failure, so
                    // the failed page number goes to loadMoreFailed instead.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loadMoreFailed(page)
                    }
                })
        }
    }
}
