/*
 * Shows a paged list of guests from the activity-scoped FriendViewModel, with pull-to-refresh and
 * load-more on a SmartRefreshLayout. initView must run before initData, because initView creates
 * the view model and adapter that initData's observers use. The refresh and load-more listeners
 * only set currentPage and request that page. Observers on the list, count-text and failure
 * LiveData then update the adapter, the refresh layout and currentPage.
 */
package com.fenvolin.feelike.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.user.bean.GetGuestResult
import com.fenvolin.feelike.user.viewbinder.ISeeGuestListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class ISeeGuestListFragment : BaseFragment() {

    /**
     * The page last requested, where 1 is the first page. Refresh and refreshData reset it,
     * load-more raises it before each request, and the failure observer may overwrite it.
     */
    private var currentPage:Int = 1
    private lateinit var viewModel: FriendViewModel

    private lateinit var adapter:ISeeGuestListAdapter

    override fun initView(view: View?) {

        // Scoped to the activity, so every fragment in it that asks for FriendViewModel gets this
        // same instance and its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)

        adapter = ISeeGuestListAdapter(context!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@ISeeGuestListFragment.getContext())
            this.adapter = this@ISeeGuestListFragment.adapter
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                viewModel.getISeeGuestList(currentPage)
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object:OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Raised before the request, for example from 1 to 2, so the view model is asked
                // for the next page.
                currentPage++
                viewModel.getISeeGuestList(currentPage)
            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // Ends both the refresh and the load-more animation, whichever one started the request,
        // then passes the page's items to the adapter.
        viewModel.iSeeGuestList.observe(this, object:Observer<CommonListResultBean<GetGuestResult.GuestBean>>{
            override fun onChanged(t: CommonListResultBean<GetGuestResult.GuestBean>) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                adapter.setData(t.datas)
                // Once the adapter holds as many rows as the reported total, for example count 20
                // with 20 rows, the layout is told there is no more data to load.
                if(t.count <= adapter.getItemCount()){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }

        })

        viewModel.iSeeGuestShow.observe(this, object:Observer<String>{
            override fun onChanged(t: String?) {
                requireView().findViewById<TextView>(R.id.tvVisitCount).setText(t)
            }

        })

        viewModel.iSeeGuestListFailed.observe(this, object:Observer<Int>{
            override fun onChanged(t: Int) {
                // loadMoreFailed receives the failure code and the current page, and the page it
                // returns replaces currentPage, so the next load-more counts from there.
                currentPage = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(t, currentPage)
            }

        })

        // Runs after the observers are attached so the first page's result reaches them.
        refreshData()
    }

    /**
     * Public, so a holder of the fragment can reload from page 1. It uses viewModel, so call it
     * only after initView.
     */
    fun refreshData(){
        currentPage = 1
        viewModel.getISeeGuestList(currentPage)
    }

    companion object{
        fun newInstance():ISeeGuestListFragment{
            return ISeeGuestListFragment()
        }
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        // This layout must contain recyclerView, refreshLayout and tvVisitCount, since the
        // fragment looks up each of them by id.
        return R.layout.fragment_guest_list
    }
}
