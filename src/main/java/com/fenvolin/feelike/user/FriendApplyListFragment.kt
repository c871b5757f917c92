/*
 * Lists friend applications page by page, using the same refresh and load-more pattern as the fans
 * and follow lists. Here it calls getFriendApplyList and observes friendApplyList and
 * friendApplyListFailed. currentPage is the only paging state: the swipe callbacks, refreshData
 * and the failure observer all write it, and each request reads it. Observers are registered
 * before the initial request for page 1 is made.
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
import com.fenvolin.feelike.user.viewbinder.FriendApplyListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 朋友申请列表
 */
class FriendApplyListFragment : BaseFragment() {

    private lateinit var viewModel: FriendViewModel
    private lateinit var adapter: FriendApplyListAdapter
    private var currentPage = 1

    companion object {
        fun newInstance() = FriendApplyListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend_apply_list
    }

    override fun initView(view: View?) {
        // This is the shared activity-scoped instance. initData dereferences it, so initView has
        // to run first.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)
        adapter = FriendApplyListAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Reset before the request so the refresh always reloads from the first page.
                currentPage = 1
                viewModel.getFriendApplyList(currentPage)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                currentPage++
                viewModel.getFriendApplyList(currentPage)
            }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.friendApplyList.observe(this) {
            // Both finish calls are made on every result, because the same observer handles
            // answers to both refresh and load-more.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            adapter.setData(it.datas)
            // count is the total reported with the page. When the adapter already holds that many
            // items (for example 12 of 12), load-more is closed with a no-more-data state.
            if (it.count <= adapter.itemCount) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            }
        }
        viewModel.friendApplyListFailed.observe(this) {
            // The failure value and the failed page go to loadMoreFailed, and its return value
            // becomes the page to use next.
            currentPage = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(it, currentPage)
        }
        viewModel.getFriendApplyList(currentPage)
    }

    override fun showDialog() {}
    override fun hideDialog() {}

    /**
     * Does the same as pulling to refresh, for callers outside the fragment.
     */
    fun refreshData() {
        currentPage = 1
        viewModel.getFriendApplyList(currentPage)
    }
}
