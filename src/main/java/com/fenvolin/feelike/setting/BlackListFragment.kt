/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more. It shares an
 * activity-scoped FriendViewModel, which initView must create before initData registers observers
 * on it. Refresh resets the page to 1 and load-more advances it, and both ask the view model for
 * that page. Results from blackList fill the adapter and close the refresh and load-more
 * indicators. Failures from blackListFailed let loadMoreFailed return the page number to keep.
 */
package com.fenvolin.feelike.setting

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.user.FriendViewModel
import com.fenvolin.feelike.user.bean.BlackUserResult
import com.fenvolin.feelike.user.viewbinder.BlackListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class BlackListFragment : BaseFragment() {

    /**
     * The page number sent in the most recent request, starting at 1.
     */
    private var currentPage = 1

    private lateinit var viewModel: FriendViewModel
    private lateinit var adapter: BlackListAdapter

    companion object {
        fun newInstance(): BlackListFragment {
            return BlackListFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_black_list
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(view: View?) {

        // Scoped to the host activity rather than to this fragment, so other code using the same
        // activity gets the same view model instance.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)
        adapter = BlackListAdapter(context!!)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(context))
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object :
                OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    currentPage = 1
                    viewModel.getBlackList(currentPage)
                }
            })

        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(object :
                OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // Incremented before the request. If that request fails, the failure observer
                    // overwrites currentPage with whatever loadMoreFailed returns.
                    currentPage++
                    viewModel.getBlackList(currentPage)
                }
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.blackList
            .observe(this, Observer<CommonListResultBean<BlackUserResult>> {
                this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                adapter.setData(it.datas)
                // This stops load-more once the adapter holds at least the total count reported by
                // the server. For example, with a count of 23, 23 items end paging, while 20 items
                // leave load-more enabled.
                if (it.count <= adapter.itemCount) {
                    this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            })
        viewModel.blackListFailed
            .observe(this, Observer<Int> {
                // The failure value and the current page are both passed in, and the returned page
                // replaces currentPage for the next request.
                currentPage = this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(it, currentPage)
            })
        // Loads the first page once the observers are registered.
        viewModel.getBlackList(currentPage)
    }

    /**
     * Public entry point that resets to page 1 and reloads, like pull-to-refresh but without the
     * refresh gesture.
     */
    fun refreshData() {
        currentPage = 1
        viewModel.getBlackList(currentPage)
    }
}
