/*
 * Settings hub: each row opens a sub-screen, or the system app-info page for notifications, and
 * the logout button ends the session. Logout calls the server first, and only in onResult does it
 * clear the local user, open the login screen and remove the other open activities. A separate
 * hook restarts the app from StartActivity in a fresh task.
 */
package com.fenvolin.feelike.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.SystemUtil
import com.mimeren.basemodule.widget.ThrottleButton
import com.mimeren.basemodule.manager.MActivityManager
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.StartActivity
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Suppress("DEPRECATION")
class SettingActivity : BaseActivity() {
    override fun showDialog() {

    }

    override fun hideDialog() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "设置"
        findViewById<LinearLayout>(R.id.llAccountSafe).setOnClickListener {
            startToActivity(AccountSafeActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llPrivacyAndSecurity).setOnClickListener {
            startToActivity(PrivacyActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llAbout).setOnClickListener {
            startToActivity(AboutActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llFeeback).setOnClickListener {
            startToActivity(FeeBackActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llNotification).setOnClickListener {
            // Notifications have no screen of their own here, so the user is sent to the system
            // app info page through SystemUtil.
            SystemUtil.openAppInfo(this)
        }
        // The logout request is bound to this activity's lifecycle with AutoDispose, like the
        // privacy screen's requests, but it is not piped through autoProcess.
        findViewById<ThrottleButton>(R.id.btnLogout).setOnThrottleClickListener(
                View.OnClickListener {
                    //退出登录
                    RetrofitManger.getInstance()
                            .getService(AppDataService::class.java)
                            .logout()
                            .dispatchDefault()
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                            .subscribe(object : ApiObservable<BaseResult<Any>>() {

                                override fun process() = true

                                // onResult does not inspect t, so whenever it is called the local
                                // session is cleared and the user is sent to login.
                                override fun onResult(t: BaseResult<Any>?) {
                                    UserInfoManager.getInstance().logout()
                                    startToActivity(LoginActivity::class.java)
                                    // This runs after LoginActivity is started, with LoginActivity
                                    // passed as the class to keep, so the new login screen
                                    // survives while this screen and the rest of the stack are
                                    // removed.
                                    MActivityManager.getActivityManager().removeAllIgnore(LoginActivity::class.java)
                                }

                            })
                }
        )
    }

    /**
     * Starting StartActivity with NEW_TASK and CLEAR_TASK wipes the current task, so the app comes
     * back up from its start screen instead of this settings page; false is then returned to
     * BaseActivity.
     */
    override fun onSaveInstanceStateNotNull(): Boolean {
        val intent = Intent(this, StartActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        return false
    }

    /**
     * There is nothing to load here, because all behaviour is wired in initView.
     */
    override fun initData() {}

    override fun getLayoutId() = R.layout.activity_setting
}
