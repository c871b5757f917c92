/*
 * Shows the invite-reward screen. On start it fetches the user's invite info and fills in the
 * invite count, the pending amount and the exchange log list. The exchange button calls the
 * exchange endpoint, and on success it fetches the info again so the screen shows the new state.
 * Both requests are bound to the activity lifecycle through AutoDispose. The response handler uses
 * the adapter, so initView has to run before any info response is handled.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.MyInviteExchangeInfoResult
import com.fenvolin.feelike.user.viewbinder.MyInviteExchangeLogListAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class MyInviteExchangeLogActivity : BaseActivity() {
    /**
     * Set only in initView. The info callback calls setData on it, so a response handled before
     * initView would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MyInviteExchangeLogListAdapter


    override fun getLayoutId(): Int {
        return R.layout.activity_my_invite_exchange
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvBarTitle).setText("兑换红包")
        adapter = MyInviteExchangeLogListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This button starts disabled or enabled according to the last info response, because the
        // handler below sets isEnabled from wait_paid.
        findViewById<ThrottleButton>(R.id.btnExchange).setOnThrottleClickListener(View.OnClickListener {
            exchange()
        })
    }

    override fun initData() {
        getMyInvieteExchange()
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    fun exchange() {
        // AutoDispose cuts the subscription when the lifecycle scope ends, so onResult does not
        // run against a finished activity.
        RetrofitManger.getInstance().getService(AppDataService::class.java).exchange().dispatchDefault().autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(result: BaseResult<Any>) {
                        // Only a successful result triggers a refetch. A failure shows a warning
                        // toast and leaves the displayed amount and list unchanged.
                        if (result.isSuccess()) {
                            ToastUtils.showToast("已兑换成功\n请留意系统消息", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            getMyInvieteExchange()
                        } else {
                            ToastUtils.showToast("系统异常，兑换失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        }
                    }
                })
    }

    fun getMyInvieteExchange() {
        RetrofitManger.getInstance().getService(AppDataService::class.java).getMyInviteExchangeInfo().dispatchDefault().autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<MyInviteExchangeInfoResult>>() {
                    protected override fun onResult(result: BaseResult<MyInviteExchangeInfoResult>) {
                        // A null data leaves every view as it was, including the button state.
                        if (result.data != null) {
                            findViewById<TextView>(R.id.tv_invite_success_num).setText("已成功邀请 ${result.data!!.invite_count} 人")
                            findViewById<TextView>(R.id.tv_invite_money).setText("${result.data!!.wait_paid}")
                            // For example, wait_paid 0 disables the button and wait_paid 5 enables
                            // it.
                            findViewById<ThrottleButton>(R.id.btnExchange).isEnabled = result.data!!.wait_paid>0
                            // An empty log list swaps in the empty-state text but never clears the
                            // adapter. Its old rows stay until a non-empty list arrives.
                            if (result.data!!.exchange_logs.size <= 0) {
                                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                adapter.setData(result.data!!.exchange_logs)
                            }
                        }
                    }
                })
    }
}
