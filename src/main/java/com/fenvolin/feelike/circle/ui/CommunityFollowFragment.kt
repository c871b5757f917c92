/*
 * Reuses all of CommunityFragment and replaces only the page fetch. It requests 20 items per page,
 * passing 1 as the third argument. Page 1 replaces the adapter data and scrolls to the top. Later
 * pages append to it. Load-more is switched off once the adapter holds at least the server's
 * reported count. A failed request hands the page number to the inherited loadMoreFailed.
 */
package com.fenvolin.feelike.circle.ui

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.R
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class CommunityFollowFragment : CommunityFragment() {
    override fun getDynamicList(page: Int) {
        // The subscription is bound to the view lifecycle and ends at ON_DESTROY. This matters
        // because the callbacks below call requireView, which needs a live view.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getDynamicList(page, 20, 1)
            .autoProcess().dispatchDefault()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        viewLifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            ).subscribe(object : ApiObservable<BaseResult<CommonListResultBean<SimpleDynamicBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<SimpleDynamicBean>>) {
                    // Page 1 is a refresh: it ends the refresh spinner and replaces the list
                    // instead of appending.
                    if (page == 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                        adpater.setDatas(t.data.datas)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        adpater.addDatas(t.data.datas)
                    }
                    //判断列表是否已经全部加载
                    if (adpater.itemCount >= t.data.count) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setNoMoreData(true)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadMore(false)
                    } else {
                        // After a refresh, this re-enables load-more in case an earlier full load
                        // had disabled it.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setNoMoreData(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadMore(true)
                    }
                    // Only a refresh jumps back to the top; appended pages keep the current scroll
                    // position.
                    if (page == 1) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewCircle)
                            .smoothScrollToPosition(0)
                    }
                }

                // The base error handling runs first, then the failed page number goes to the
                // inherited loadMoreFailed.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    loadMoreFailed(page)
                }
            }
            )
    }
}
