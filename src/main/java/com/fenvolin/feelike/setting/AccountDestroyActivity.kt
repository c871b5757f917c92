/*
 * Runs the account deletion screen. The throttled button opens a confirmation dialog that cannot
 * be dismissed by touching outside it. Only its positive button calls cancellation, which sends
 * the request through autoProcess. On success, it logs out the local user, starts LoginActivity
 * and clears the activity stack except for LoginActivity.
 */
package com.fenvolin.feelike.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class AccountDestroyActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_account_destroy

    override fun showDialog() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvBarTitle).text = "注销账号"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // The throttled listener limits how often repeated taps can stack up confirmation dialogs.
        findViewById<ThrottleButton>(R.id.btnDestory).setOnThrottleClickListener {
            NormalDialog.Builder(this)
                .message("注销操作将无法撤回，确定要注销吗？")
                .negativeText("取消")
                .isCancelableOnTouchOutside(false)
                .negativeListener(View.OnClickListener {
                })
                .positiveText("确定")
                .positiveListener(View.OnClickListener { cancellation() })
                .create()
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun cancellation() {
        val dataService = RetrofitManger.getInstance().getService(AppDataService::class.java)
        // autoProcess turns a failed status into an ApiException, so onResult only runs for a
        // successful deletion. The subscription is disposed with this activity's lifecycle.
        dataService.cancellation().dispatchDefault().autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    ToastUtils.showToast("注销成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    // Local user state is cleared before the login screen starts. LoginActivity is
                    // started before removeAllIgnore is called with it, so that screen exists when
                    // the other activities, this one included, are removed.
                    UserInfoManager.getInstance().logout()
                    startToActivity(LoginActivity::class.java)
                    MActivityManager.getActivityManager().removeAllIgnore(LoginActivity::class.java)
                }
            })

    }

    override fun hideDialog() {
    }

    override fun initData() {

    }

}
