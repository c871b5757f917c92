/*
 * Runs phone-code login and WeChat login, and reports which screen comes next through a LiveData
 * step value. Both login paths chain a login request into a user-info request. The token and IM
 * credentials are saved between the two requests, and a failed login becomes an empty result
 * carrying the server message, so one subscriber handles both outcomes. WeChat login has two
 * stages: loginByWechat opens WeChat, and the authorization code comes back later as a
 * WechatLogonEvent on RxBus, which the init block passes to loginToServer. Every subscription is
 * added to one CompositeDisposable, which onCleared clears.
 */
package com.fenvolin.feelike.auth

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.utils.TimeUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.constant.SMSCodeEvent
import com.fenvolin.feelike.constant.WechatLogonEvent
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.UserInfoResult
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.security.SecureRandom

class LoginViewModel : ViewModel() {
    private val disposable = CompositeDisposable()
    /**
     * Set to STEP_LOGIN_NEXT when basic_info_status is 0, otherwise to STEP_COMPLETE_INFO_NEXT.
     * Both login paths set it this way, and completeUserBase sets STEP_COMPLETE_INFO_NEXT on
     * success.
     */
    private val _stepChange = MutableLiveData<Int>()

    val stepChange: LiveData<Int>
        get() = _stepChange

    companion object {
        /***
         * 从登录页面到基础信息填写页面
         */
        const val STEP_LOGIN_NEXT = 1

        /**
         * 从登录页到身体信息页面
         */
        const val STEP_COMPLETE_INFO_NEXT = 2
    }

    /**
     * This RxBus subscription lasts as long as the ViewModel, since it is only stopped when
     * onCleared clears disposable. The event's bean may be null, in which case a null code is sent
     * to loginToServer. The WeChat path always passes an empty invite code.
     */
    init {
        RxBus.getInstance()
                .toObservable(WechatLogonEvent::class.java)
                .doOnSubscribe { disposable.add(it) }
                .subscribe { event ->
                    val bean = event.bean

                    loginToServer(bean?.code, "")
                }
    }

    fun loginNext(phone: String?, code: String?, inviteCode: String?) {
        // The country code is fixed at "86". The token and IM account are stored before the
        // user-info request is built, so they are saved only when the login itself succeeds.
        dispatchDefault(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .login("86", phone, code, inviteCode)
                .flatMap { result ->
                    if (result.isSuccess) {
                        UserInfoManager.getInstance().saveToken(result.data.token)
                        UserInfoManager.getInstance().saveImInfo(result.data.im.accid, result.data.im.accid_token)
                        RetrofitManger.getInstance().getService(AppDataService::class.java).getUserInfo()
                    } else {
                        // Turns a failed login into an empty result that keeps the server message,
                        // so onResult shows it as a toast instead of a second request being made.
                        Observable.create { ob -> ob.onNext(BaseResult.createEmptyResult(result.message)) }
                    }
                })
                .doOnSubscribe { disposable.add(it) }
                .subscribe(object : ApiObservable<BaseResult<UserInfoResult>>() {
                    override fun onResult(t: BaseResult<UserInfoResult>) {
                        if (t.isSuccess) {
                            // Only this phone path saves the last login phone and clears the
                            // first-login flag; loginToServer does neither.
                            UserInfoManager.getInstance().saveUserInfo(t.data)
                            UserInfoManager.getInstance().saveLastLoginPhone(phone)
                            UserInfoManager.getInstance().cleanFirstLogin()

                            // For example, basic_info_status 0 goes to the basic-info page
                            // (STEP_LOGIN_NEXT), and 1 goes to STEP_COMPLETE_INFO_NEXT.
                            if (t.data.info.basic_info_status == 0) {
                                _stepChange.value = STEP_LOGIN_NEXT
                            } else {
                                _stepChange.value = STEP_COMPLETE_INFO_NEXT
                            }
                        } else {
                            ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        }
                    }

                    override fun process(): Boolean {
                        return true
                    }
                })
    }

    fun sendCode(phone: String) {
        dispatchDefault(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .getLoginMsgCode(phone)
        )
                .doOnSubscribe {
                    disposable.add(it)
                }
                .subscribe(object : ApiObservable<BaseResult<String>>() {
                    override fun onResult(t: BaseResult<String>) {
                        if (t.isSuccess) {
                            ToastUtils.showToast("短信已发送", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        } else {
                            ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        }
                        // Posted on both success and failure, so other RxBus subscribers learn
                        // whether the code was sent. It is posted after the toast has been shown.
                        RxBus.getInstance().send(SMSCodeEvent(t.isSuccess))
                    }

                    override fun process(): Boolean {
                        return true
                    }
                })
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription added here, including the RxBus one from init, so no
        // callback can update this ViewModel's LiveData after it is cleared.
        disposable.clear()
    }

    fun loginByWechat() {
        Logs.w("ViewModel", "调起微信登录")
        val req = SendAuth.Req()
        // Each request gets a different state value: a random long, the text "aa", and the current
        // time in milliseconds.
        req.scope = "snsapi_userinfo"
        req.state = SecureRandom().nextLong().toString() + "aa" + System.currentTimeMillis()

        // A false result from sendReq means WeChat could not be opened, and the user is told with
        // a toast.
        if (!TecentManager
                        .getManager()
                        .weChat
                        .sendReq(req)) {
            Logs.w("ViewModel", "微信登录失败，打开微信失败")
            ToastUtils.showToast("登录失败,无法打开微信")
        }
    }

    /**
     * 微信授权成功以后，在这里需要进行呼叫登录动作
     */
    fun loginToServer(code: String?, inviteCode: String?) {
        // Follows the same chain as loginNext, but calls loginWechat with the WeChat authorization
        // code, and on failure shows the message in a plain toast with no icon.
        autoProcess(dispatchDefault(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .loginWechat(code, inviteCode)
                .flatMap { result ->
                    if (result.isSuccess) {
                        UserInfoManager.getInstance().saveToken(result.data.token)
                        UserInfoManager.getInstance().saveImInfo(result.data.im.accid, result.data.im.accid_token)
                        RetrofitManger.getInstance().getService(AppDataService::class.java).getUserInfo()
                    } else {
                        Observable.create { ob -> ob.onNext(BaseResult.createEmptyResult(result.message)) }
                    }
                }
        ))
                .doOnSubscribe { disposable.add(it) }
                .subscribe(object : ApiObservable<BaseResult<UserInfoResult>>() {
                    override fun onResult(t: BaseResult<UserInfoResult>) {
                        if (t.isSuccess) {
                            UserInfoManager.getInstance().saveUserInfo(t.data)
                            if (t.data.info.basic_info_status == 0) {
                                _stepChange.value = STEP_LOGIN_NEXT
                            } else {
                                _stepChange.value = STEP_COMPLETE_INFO_NEXT
                            }
                        } else {
                            ToastUtils.showToast(t.message)
                        }
                    }
                })
    }


    fun completeUserBase(gender: Int, province: String?, city: String?, brithday: String) {
        // The country is sent as a fixed value. The birthday is parsed as "yyyy-MM-dd" into
        // milliseconds and sent as whole seconds; for example, if parseTime returns 946684800000,
        // the request sends "946684800".
        autoProcess(dispatchDefault(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .completeBaseInfo("中国", province, city, gender,
                        (TimeUtil.parseTime(brithday, "yyyy-MM-dd") / 1000).toString()
                )))
                .doOnSubscribe { disposable.add(it) }
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        if (t.isSuccess) {
                            _stepChange.value = STEP_COMPLETE_INFO_NEXT
                        } else {
                            ToastUtils.showToast(t.message)
                        }
                    }
                })
    }
}
