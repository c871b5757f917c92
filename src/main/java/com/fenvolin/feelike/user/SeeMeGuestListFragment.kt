/*
 * Shows a paged list of guests from the activity-scoped FriendViewModel's see-me calls, with
 * pull-to-refresh and load-more on a SmartRefreshLayout. initView must come first, because it
 * builds the view model and adapter that initData's observers rely on. The listeners only change
 * currentPage and request that page. The seeMe LiveData observers then fill the adapter, set the
 * visit text, end the loading states and may correct the page after a failure.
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
import com.fenvolin.feelike.user.viewbinder.SeeMeGuestListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SeeMeGuestListFragment : BaseFragment() {

    /**
     * The page last requested, starting at 1. It is reset by refresh and refreshData, incremented
     * by load-more, and possibly replaced after a failure.
     */
    private var currentPage:Int = 1

    private lateinit var viewModel: FriendViewModel

    private lateinit var adapter: SeeMeGuestListAdapter

    override fun initView(view: View?) {

        // The instance is shared across the activity, so other fragments there read and trigger
        // the same LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(FriendViewModel::class.java)

        adapter = SeeMeGuestListAdapter(context!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@SeeMeGuestListFragment.getContext())
            this.adapter = this@SeeMeGuestListFragment.adapter
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                viewModel.getSeeMeGuestList(currentPage)
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object:OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented first, for example from 3 to 4, so the request asks for the
                // following page.
                currentPage++
                viewModel.getSeeMeGuestList(currentPage)

            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        viewModel.seeMeGuestList.observe(this, object:Observer<CommonListResultBean<GetGuestResult.GuestBean>>{
            // Stops both loading indicators regardless of which gesture started the request, then
            // gives the items to the adapter.
            override fun onChanged(t: CommonListResultBean<GetGuestResult.GuestBean>) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                adapter.setData(t.datas)
                // When the adapter's row count reaches the total reported by the server, for
                // example 15 of 15, load-more is marked as having no more data.
                if(t.count <= adapter.getItemCount()){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }

        })

        viewModel.seeMeGuestShow.observe(this, object:Observer<String>{
            override fun onChanged(t: String?) {
                requireView().findViewById<TextView>(R.id.tvVisitCount).setText(t)
            }

        })

        viewModel.seeMeGuestListFailed.observe(this, object:Observer<Int>{
            override fun onChanged(t: Int) {
                // The page returned by loadMoreFailed for this failure code becomes currentPage,
                // so later load-more requests start from that value.
                currentPage = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMoreFailed(t, currentPage)
            }

        })

        // Triggers the first page request once all three observers are registered.
        refreshData()
    }

    /**
     * Resets to page 1 and reloads. It needs viewModel, so it is valid only after initView.
     */
    fun refreshData(){
        currentPage = 1
        viewModel.getSeeMeGuestList(currentPage)
    }

    companion object{
        fun newInstance():SeeMeGuestListFragment{
            return SeeMeGuestListFragment()
        }
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        // Shares the guest list layout, which must provide recyclerView, refreshLayout and
        // tvVisitCount for the lookups above.
        return R.layout.fragment_guest_list
    }
}
