/*
 * Account management screen that shows whether WeChat and a phone number are bound, and lets the
 * user bind WeChat, change the phone, open account deletion or log out. WeChat binding has two
 * steps: tapping the row sends an auth request to WeChat. The result comes back as a
 * WechatLogonEvent on RxBus, which initData subscribes to, and its code is posted to bindWechat.
 * On success the cached user info is updated and refreshView redraws both rows. refreshView also
 * runs on every resume and after the user profile reloads. All Rx subscriptions are bound to this
 * activity's lifecycle through AutoDispose.
 */
package com.fenvolin.feelike.setting

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Lifecycle

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.NormalDialog
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.manager.MActivityManager
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.auth.TecentManager
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.constant.WechatLogonEvent
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.utils.PhoneUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer

import java.security.SecureRandom

import kotlinx.android.synthetic.main.activity_account_safe.*

class AccountSafeActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {

        ivBack.setOnClickListener {
            finish()
        }
        tvBarTitle.text = "账号管理"

        llDestory.setOnClickListener {
            startToActivity(AccountDestroyActivity::class.java)
        }

        llWechat.setOnClickListener {
            // The auth flow starts only when user info exists and has no wx_openid, so tapping the
            // row of an already bound account does nothing.
            if (UserInfoManager.getInstance().getMyInfo() != null && TextUtil.isEmpty(UserInfoManager.getInstance().getMyInfo().wx_openid)) {
                loginByWechat()
            }
        }

        llPhone.setOnClickListener {
            // The confirmation shows the current number masked by PhoneUtils.phoneHide. The user
            // can leave only through one of the two buttons.
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false)
                .message("确定要更换已经绑定的手机(" + PhoneUtils.phoneHide(UserInfoManager.getInstance().getMyInfo().phone) + ") 吗？")
                .negativeText("取消").isCancelableOnTouchOutside(false).negativeListener { }
                .positiveText("确定").positiveListener {
                    if (UserInfoManager.getInstance().getMyInfo() != null) {
                        startToActivity(BindPhoneActivity::class.java)
                    }
                }.create().show()

        }

        // A throttled listener keeps rapid taps from sending several logout requests.
        btnLogout.setOnThrottleClickListener {

            RetrofitManger.getInstance().getService(AppDataService::class.java).logout().dispatchDefault()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        // Local session data is cleared first. The login screen is then started
                        // before the back stack is trimmed, so LoginActivity already exists when
                        // every other activity is removed and Back cannot return to this screen.
                        UserInfoManager.getInstance().logout()
                        startToActivity(LoginActivity::class.java)
                        MActivityManager.getActivityManager().removeAllIgnore(LoginActivity::class.java)
                    }

                    override fun process(): Boolean {
                        return true
                    }
                })

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_safe
    }

    override fun initData() {
        // The subscription is disposed at the lifecycle event that pairs with the one current when
        // it was made, so events arriving after that point are dropped.
        RxBus.getInstance().toObservable(WechatLogonEvent::class.java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : Consumer<WechatLogonEvent> {
                override fun accept(t: WechatLogonEvent?) {
                    // Events without a bean are ignored. The code is force-unwrapped, so a bean
                    // with a null code throws here.
                    if (t?.bean != null) {
                        bindWeChat(t.bean!!.code!!)
                    }
                }
            })
    }

    /**
     * 微信登录
     */
    private fun loginByWechat() {
        Logs.w(TAG, "调起微信登录")
        val request = SendAuth.Req().also {
            it.scope = "snsapi_userinfo"
            // The state is a random long, then "aa", then the current millisecond time, for
            // example "123aa456".
            it.state = SecureRandom().nextLong().toString() + "aa" + System.currentTimeMillis()
        }
        // sendReq returning false means WeChat could not be opened. In that case only the error
        // toast is shown. On success the result arrives later through the RxBus subscription.
        val isSuccess = TecentManager.getManager().getWeChat().sendReq(request)
        if (!isSuccess) {
            Logs.w(TAG, "微信登录失败，打开微信失败")
            showErrorToast("登录失败,无法打开微信")
        }
    }

    // Refreshing on resume makes a phone number changed in BindPhoneActivity appear on return.
    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun loadUserSuccess() {
        super.loadUserSuccess()
        refreshView()
    }

    override fun showDialog() {

    }

    override fun hideDialog() {

    }

    /**
     * 绑定微信
     */
    private fun bindWeChat(code: String) {
        // Disposal is fixed at ON_DESTROY, so a bind response that arrives while the activity is
        // paused or stopped is still handled.
        autoProcess(
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java).bindWechat(code).dispatchDefault()
        )
            .`as`(AutoDispose.autoDisposable<BaseResult<Any?>>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : ApiObservable<BaseResult<Any?>>() {
                override fun onResult(t: BaseResult<Any?>?) {
                    // Writing the returned code into the cached wx_openid lets refreshView show
                    // the bound state without reloading the profile.
                    UserInfoManager.getInstance().getMyInfo().wx_openid = code
                    refreshView()
                    ToastUtils.showToast("绑定成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                }
            })
    }

    private fun refreshView() {
        // A non-empty wx_openid shows "bound" with a check icon. Otherwise the row shows "unbound"
        // with a gray arrow.
        if (TextUtil.isNotEmpty(UserInfoManager.getInstance().getMyInfo().wx_openid)) {
            tvWechat.text = "已绑定"
            tvWechat.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                resources.getDrawable(R.mipmap.icon_check_yellow_tag), null
            )
        } else {
            tvWechat.text = "未绑定"
            tvWechat.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                resources.getDrawable(R.mipmap.row_right_gray), null
            )
        }

        if (TextUtil.isNotEmpty(UserInfoManager.getInstance().getMyInfo().phone)) {
            tvPhone.text = PhoneUtils.phoneHide(UserInfoManager.getInstance().getMyInfo().phone)
        } else {
            tvPhone.text = "未绑定"
        }
    }
}
