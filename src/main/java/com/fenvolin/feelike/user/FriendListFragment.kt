/*
 * Shows a paged friend list that is fetched through a FriendViewModel shared with the host
 * activity. initView wires up the list and the pull-to-refresh and load-more gestures, and each of
 * them requests a page. initData observes results and failures, then requests the first page, so
 * it relies on initView having set viewModel. The currentPage field is shared by the gestures,
 * refreshData and the failure handler.
 */
package com.fenvolin.feelike.user

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.viewbinder.FriendListAdapter
import kotlinx.android.synthetic.main.fragment_friend_list.*

class FriendListFragment : BaseFragment() {

    companion object {
        fun newInstance(): FriendListFragment {
            return FriendListFragment()
        }
    }

    private var currentPage = 1

    private lateinit var viewModel: FriendViewModel
    private lateinit var adapter: FriendListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_friend_list

    override fun initView(view: View?) {
        // Scoped to the activity, so other fragments of the same activity see the same results.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)

        adapter = FriendListAdapter(context!!)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener {
            currentPage = 1
            viewModel.getFriendList(currentPage)
        }

        refreshLayout.setOnLoadMoreListener {
            // The page advances before the request.
            currentPage ++
            viewModel.getFriendList(currentPage)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        viewModel.friendList.observe(this, Observer {
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
            adapter.setData(it.datas)

            // For example, with a count of 20 and 20 items shown, load-more stops.
            if(it.count <= adapter.itemCount) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        })

        viewModel.friendListFailed.observe(this, Observer {
            // loadMoreFailed decides which page number is kept after a failure.
            currentPage = refreshLayout.loadMoreFailed(it, currentPage)
        })

        viewModel.getFriendList(currentPage)
    }

    // Reloads the first page without a refresh gesture.
    fun refreshData() {
        currentPage = 1
        viewModel.getFriendList(currentPage)
    }

    override fun showDialog() {

    }

    override fun hideDialog() {

    }
}
