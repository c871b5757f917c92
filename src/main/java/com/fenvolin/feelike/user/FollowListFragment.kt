/*
 * Pages through the follow list. Pull-to-refresh restarts at page 1 and load-more asks for the
 * next page, both through getFollowList on a FriendViewModel shared at activity scope. Results
 * arrive via followList, where both refresh indicators are closed and the items go to the adapter.
 * Load-more is marked finished when the adapter count reaches the server total, and failures
 * arrive via followListFailed. The first page is requested at the end of initData, after the
 * observers are attached.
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
import com.fenvolin.feelike.user.viewbinder.FollowListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 关注列表
 */
class FollowListFragment : BaseFragment() {

    private lateinit var viewModel: FriendViewModel
    private lateinit var adapter: FollowListAdapter
    private var currentPage = 1

    companion object {
        fun newInstance() = FollowListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_list
    }

    override fun initView(view: View?) {
        // Using requireActivity() as the owner means this view model is shared by sibling
        // fragments in the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)
        adapter = FollowListAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                currentPage = 1
                viewModel.getFollowList(currentPage)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Incremented before the request, so the request asks for the page after the last
                // one loaded or attempted.
                currentPage++
                viewModel.getFollowList(currentPage)
            }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.followList.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            adapter.setData(it.datas)
            // With a count of 45 and 40 items shown, load-more stays on. It is switched off only
            // once the adapter reports 45 or more items.
            if (it.count <= adapter.itemCount) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            }
        }
        viewModel.followListFailed.observe(this) {
            // On failure, currentPage is overwritten by the result of loadMoreFailed, which
            // receives the page that was requested.
            currentPage = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(it, currentPage)
        }
        viewModel.getFollowList(currentPage)
    }

    override fun showDialog() {}
    override fun hideDialog() {}

    /**
     * Public entry for reloading from page 1, the same as the pull-to-refresh path.
     */
    fun refreshData(){
        currentPage = 1
        viewModel.getFollowList(currentPage)
    }
}
