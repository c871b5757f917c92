/*
 * Shows a two-column grid of users loaded page by page, twelve per request, with pull-to-refresh
 * and load-more. Both gestures and initData go through getTodayVistList and share currentPage with
 * it: refresh and initData reset the counter to 1, and load-more increments it before asking. A
 * page-1 result replaces the adapter's data and later pages append to it. Load-more is then
 * switched off once the list holds the server's total count. A failed request hands the counter to
 * loadMoreFailed, which may roll it back.
 */
package com.fenvolin.feelike.activity

import android.os.Bundle

import androidx.lifecycle.Lifecycle

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.dp
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.GridItemDecoration
import com.mimeren.basemodule.recyclerview.JGridLayoutManager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.user.bean.TodayVisitUserBean
import com.fenvolin.feelike.viewbinder.FindHistoryAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_find_history.*

class FindHistoryActivity : BaseActivity() {
    // Set in initView; onResult reads it, so no request may finish before initView has run.
    private lateinit var adapter: FindHistoryAdapter
    private var currentPage = 1

    override fun initView(savedInstanceState: Bundle?) {
        adapter = FindHistoryAdapter(this)
        recyclerView.layoutManager = JGridLayoutManager(this, 2)
        recyclerView.addItemDecoration(GridItemDecoration(2, 12.dp, 12.dp, true))
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getTodayVistList(currentPage)
        }
        refreshLayout.setOnLoadMoreListener {
            // Bumped before the call so the next page is requested; a failure rolls it back.
            currentPage++
            getTodayVistList(currentPage)
        }

        ivBack.setOnClickListener {
            finish()
        }
        tvBarTitle.text = "今日已浏览"
    }

    protected fun getTodayVistList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getTodayVisitUserList(page, 12)
            .autoProcess()
            .dispatchDefault()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@FindHistoryActivity,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<TodayVisitUserBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<TodayVisitUserBean>>) {
                    if (page == 1) {
                        refreshLayout.finishRefresh()
                        adapter.setData(t.data.datas)
                    } else {
                        refreshLayout.finishLoadMore()
                        adapter.addDatas(t.data.datas)
                    }
                    // With a count of 30, pages of 12, 12 and 6 give 30 items, so load-more is
                    // turned off; any larger total keeps it on.
                    if (adapter.itemCount >= t.data.count) {
                        refreshLayout.setNoMoreData(true)
                        refreshLayout.setEnableLoadMore(false)
                    } else {
                        refreshLayout.setNoMoreData(false)
                        refreshLayout.setEnableLoadMore(true)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Both the page this request asked for and the live counter are passed. If
                    // page 3 fails while the counter is still 3, the counter becomes 2, so the
                    // next load-more retries page 3.
                    currentPage = refreshLayout.loadMoreFailed(page, currentPage)
                }
            })
    }

    override fun initData() {
        currentPage = 1
        getTodayVistList(currentPage)
    }

    override fun getLayoutId(): Int = R.layout.activity_find_history

    override fun showDialog() {

    }

    override fun hideDialog() {

    }
}
