/*
 * Splash screen that waits three seconds and then picks the next screen from the state in
 * UserInfoManager. Meanwhile initData asks the server for a fresh token when the user is logged
 * in, and a successful reply stores the token and IM account and sets refreshSuccess. When the
 * timer fires, doStartActivity sends a first launch to WelcomeActivity and otherwise runs
 * startMainActivity, which chooses privacy, login, profile setup, phone binding or the main
 * screen. Every route calls finish(), so the splash leaves the back stack.
 */
package com.fenvolin.feelike.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.auth.LoginAndInfoActivity
import com.fenvolin.feelike.auth.PricyActivity
import com.fenvolin.feelike.base.FeeLikeApp
import com.fenvolin.feelike.been.LoginResult
import com.fenvolin.feelike.been.UserInfoManager.getInstance
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.setting.BindPhoneActivity
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class StartActivity : BaseActivity() {

    /**
     * Set only by the token-refresh callback, so its value at navigation time depends on whether
     * the reply arrived within the three-second wait.
     */
    private var refreshSuccess = false

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_start
    }

    override fun isFull(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Errors also lead to doStartActivity, so a timer error still moves on; AutoDispose
        // cancels at ON_DESTROY, so a splash closed early starts no further screen.
        Observable
            .timer(3, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(Consumer {
                // 启动首页
                doStartActivity()
            }, Consumer {
                // 启动首页
                doStartActivity()
            })

    }

    private fun doStartActivity() {
        // cleanFirst() runs before WelcomeActivity opens; from there the routing waits for the
        // welcome screen's start button.
        if (getInstance().isFirst) {
            getInstance().cleanFirst()
            val intent = Intent(this@StartActivity, WelcomeActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            startMainActivity()
        }
    }

    private fun startMainActivity() {
        Logs.d("Jliu", "跳转下一步：$refreshSuccess")
        // Taken when there is neither a refreshed token nor a login; isFirstPricy then decides
        // whether the privacy screen comes before login.
        if (!refreshSuccess && !getInstance().isLogin) {
            if (getInstance().isFirstPricy) {
                val intent = Intent(this@StartActivity, PricyActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@StartActivity, LoginActivity::class.java)
                startActivity(intent)
            }
            finish()
            return
        }
        Logs.d("Jliu", "跳转下一步：${getInstance().userInfo}")

        // Example: _id 12 with basic_info_status 1 and an empty phone opens BindPhoneActivity with
        // wxLogin true; the same user with a phone opens MainActivity; basic_info_status 0 calls
        // LoginAndInfoActivity.startThis with 1 and an empty string.
        if (getInstance().userInfo._id != 0) {
            if (getInstance().userInfo.basic_info_status != 0) {
                if (TextUtil.isEmpty(getInstance().userInfo.phone)) {
                    val intent = Intent(this, BindPhoneActivity::class.java)
                    intent.putExtra("wxLogin", true)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@StartActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else {
                LoginAndInfoActivity.startThis(this, 1, "")
                finish()
            }
        } else {
            // An _id of 0 is routed like a logged-out user, through privacy or login.
            if (getInstance().isFirstPricy) {
                val intent = Intent(this@StartActivity, PricyActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@StartActivity, LoginActivity::class.java)
                startActivity(intent)
            }
            finish()
        }
    }

    /**
     * Empty: this screen shows no dialog.
     */
    override fun showDialog() {

    }

    /**
     * Only a logged-in user gets the third-party SDK setup and the token refresh; the subscription
     * is disposed with this activity's lifecycle.
     */
    override fun initData() {
        if (getInstance().isLogin) {
            FeeLikeApp.getInstance().initThirdSDK()
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .refreshToken()
                .dispatchDefault()
                .autoProcess()
                .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<LoginResult>>() {
                    override fun onResult(t: BaseResult<LoginResult>) {
                        if (t.isSuccess) {
                            // The IM account is saved only when the reply carries one, and
                            // refreshSuccess is set after the token is stored.
                            getInstance().saveToken(t.data.token)
                            if (t.data.im != null) {
                                getInstance().saveImInfo(
                                    t.data.im.accid,
                                    t.data.im.accid_token
                                )
                            }
                            Logs.d("Jliu", "token 刷新成功")
                            refreshSuccess = true
                        }
                    }

                })
        }
    }

    override fun hideDialog() {
    }
}
