/*
 * Shows a paged list of fans with pull-to-refresh and load-more, driven by a FriendViewModel
 * scoped to the activity. initView sets up the list and the refresh callbacks, which reset or
 * advance currentPage and ask the view model for that page. initData then subscribes to results
 * and failures and requests the first page. Every result stops both spinners and hands the page
 * data to the adapter. It turns load-more off once the adapter holds at least the reported total.
 */
package com.fenvolin.feelike.user

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.viewbinder.FansListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 粉丝列表
 */
class FansListFragment : BaseFragment() {

    /**
     * Fetched from the activity's ViewModelProvider, so the same instance is shared with other
     * fragments of that activity. It is lateinit, so initView must run before initData.
     */
    private lateinit var viewModel: FriendViewModel
    private lateinit var adapter: FansListAdapter
    /**
     * This is the page to request next. Refresh and refreshData reset it to 1, and load-more
     * increments it before asking.
     */
    private var currentPage = 1

    companion object {
        fun newInstance() = FansListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fans_list
    }

    override fun initView(view: View?) {
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)
        adapter = FansListAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                currentPage = 1
                viewModel.getFansList(currentPage)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                currentPage++
                viewModel.getFansList(currentPage)
            }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.fansList.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            adapter.setData(it.datas)
            // Example: a total count of 20 with 20 items in the adapter turns off further
            // load-more.
            if (it.count <= adapter.itemCount) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            }
        }
        viewModel.fansListFailed.observe(this) {
            // The page number is replaced by whatever loadMoreFailed returns for this failure and
            // the current page.
            currentPage = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(it, currentPage)
        }
        viewModel.getFansList(currentPage)
    }

    override fun showDialog() {}
    override fun hideDialog() {}

    /**
     * Lets a caller reload from the first page without the pull gesture.
     */
    fun refreshData(){
        currentPage = 1
        viewModel.getFansList(currentPage)
    }
}
