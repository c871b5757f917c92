/*
 * Lets the user bind a phone number to the account, or change it, using an SMS verification code.
 * The bar title depends on whether the cached user info already has a phone. The code button
 * checks the number, starts a countdown and requests a code. The next button checks the number and
 * the code, then calls bindPhone, which picks one of two endpoints from the wxLogin flag read in
 * initData. The wxLogin path saves the returned token and IM credentials, reloads the user and
 * sets isGo so loadUserSuccess can navigate onward; the other path refreshes the user and closes
 * the screen.
 */
package com.fenvolin.feelike.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.CodeCountDownTextView
import com.mimeren.basemodule.widget.JEditText
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.MainActivity
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.auth.LoginAndInfoActivity
import com.fenvolin.feelike.been.LoginResult
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class BindPhoneActivity : BaseActivity() {

    // Set after a successful bind so the next user reload moves on from this screen
    var isGo = false
    /**
     * Read from the intent extra "wxLogin" in initData, defaulting to false when absent; only
     * bindPhone reads it, to choose the endpoint.
     */
    var wxLogin = false

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {

        this.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        val userInfo = UserInfoManager.getInstance().myInfo
        // Only the title changes between the two cases; the bind flow below is the same whether or
        // not a phone is already stored.
        if (TextUtil.isEmpty(userInfo.phone)) {
            this.findViewById<TextView>(R.id.tvBarTitle).text = "绑定手机号"
        } else {
            this.findViewById<TextView>(R.id.tvBarTitle).text = "更换绑定手机号"
        }

        // The empty check runs before the format check, so each failure shows its own toast; the
        // countdown starts only when both pass, and it starts before the request returns, so it
        // runs even if sending fails.
        this.findViewById<CodeCountDownTextView>(R.id.tvGetCode).setOnClickListener {
            if (TextUtil.isEmpty(this.findViewById<JEditText>(R.id.edtPhone).getTextString())) {
                ToastUtils.showToast("请输入手机号码")
            } else if (!TextUtil.isPhoneNumber(
                    this.findViewById<JEditText>(R.id.edtPhone).getTextString()
                )
            ) {
                showErrorToast("请输入正确的手机号码")
            } else {
                this.findViewById<CodeCountDownTextView>(R.id.tvGetCode).startCountDown()
                // The non-null assertion is reached only after TextUtil.isEmpty has reported this
                // text as non-empty.
                sendCode(this.findViewById<JEditText>(R.id.edtPhone).getTextString()!!)
            }
        }

        this.findViewById<ThrottleButton>(R.id.btnNext).setOnThrottleClickListener {
            if (TextUtil.isEmpty(this.findViewById<JEditText>(R.id.edtPhone).getTextString())) {
                ToastUtils.showToast("请输入手机号码")
            } else if (!TextUtil.isPhoneNumber(
                    this.findViewById<JEditText>(R.id.edtPhone).getTextString()
                )
            ) {
                showErrorToast("请输入正确的手机号码")
            } else {
                // Only the code's emptiness is checked here; its length or format is not validated
                // on this screen.
                if (TextUtil.isEmpty(this.findViewById<JEditText>(R.id.edtCode).getTextString())) {
                    showErrorToast("请输入验证码")
                } else {
                    bindPhone(
                        this.findViewById<JEditText>(R.id.edtPhone).getTextString()!!,
                        this.findViewById<JEditText>(R.id.edtCode).getTextString()!!
                    )
                }
            }
        }
    }

    /**
     * Base-class hook that runs after a user reload. When isGo is set and basic_info_status equals
     * 0, it opens LoginAndInfoActivity with 1 and an empty string and keeps this screen open;
     * otherwise it opens MainActivity, finishes this screen and removes LoginActivity from the
     * activity manager by class name.
     */
    override fun loadUserSuccess() {
        super.loadUserSuccess()
        if (isGo) {
            val userInfo = UserInfoManager.getInstance().myInfo
            if (userInfo.basic_info_status == 0) {
                LoginAndInfoActivity.startThis(this, 1, "")
            } else {
                startToActivity(MainActivity::class.java)
                finish()
                MActivityManager.getActivityManager()
                    .delACT(LoginActivity::class.java.name)
            }
        }
        // Reset on every call so that later reloads, such as ones made from this screen for other
        // reasons, do not navigate again.
        isGo = false
    }

    private fun sendCode(phone: String) {
        // AutoDispose ties the subscription to this activity's lifecycle, so the success toast
        // does not run after the screen is gone; onResult only shows the toast.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .sendBindPhoneCode(phone)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :
                ApiObservable<BaseResult<Any>>() {
                override fun onResult(result: BaseResult<Any>?) {
                    ToastUtils.showToast("短信已发送", android.widget.Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                }
            })
    }

    private fun bindPhone(phone: String, code: String) {
        // Both branches use the same scheduling, autoProcess and lifecycle binding; only the
        // endpoint and the result handling differ.
        if (wxLogin) {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .bindPhoneWithWxLogin(phone, code)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object :
                    ApiObservable<BaseResult<LoginResult>>() {
                    override fun onResult(result: BaseResult<LoginResult>?) {
                        // Nothing happens unless isSuccess is true. A non-empty token is saved
                        // first, and IM credentials are saved only when the im block is present,
                        // so the reload that refreshUser starts can use them. refreshUser is
                        // called in both branches.
                        if (result!!.isSuccess) {
                            if (TextUtil.isNotEmpty(result.data.token)) {
                                UserInfoManager.getInstance().saveToken(result.data.token)
                                if (result.data.im != null) {
                                    UserInfoManager.getInstance().saveImInfo(
                                        result.data.im.accid,
                                        result.data.im.accid_token
                                    )
                                }
                                UserInfoManager.getInstance().refreshUser()
                            } else {
                                UserInfoManager.getInstance().refreshUser()
                            }
                            ToastUtils.showToast("绑定成功", android.widget.Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            // Set only on this path, so loadUserSuccess navigates only after a
                            // bind made through the wxLogin endpoint.
                            isGo = true
                        }
                    }
                })
        } else {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .bindPhone(phone, code)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object :
                    ApiObservable<BaseResult<Any>>() {
                    // This path finishes the screen straight after requesting the refresh and
                    // never sets isGo, so loadUserSuccess does not navigate from here.
                    override fun onResult(result: BaseResult<Any>?) {
                        ToastUtils.showToast("已绑定", android.widget.Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        UserInfoManager.getInstance().refreshUser()
                        finish()
                    }
                })
        }
    }

    override fun initData() {
        wxLogin = intent.getBooleanExtra("wxLogin", false)
    }
}
