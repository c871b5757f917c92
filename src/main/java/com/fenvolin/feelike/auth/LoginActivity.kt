/*
 * Drives the login screen, which offers three ways in: one-tap login with the device's own number
 * through SecVerify, WeChat authorization, and a manual phone-number form in LoginAndInfoActivity.
 * Every one of them is gated by checkAgree. initData wires the buttons, subscribes to
 * WechatLogonEvent on RxBus, then configures SecVerify and pre-fetches the number. The pre-fetch
 * result in mPreVerifyOK decides both which layout initLoginPhoneNumber shows and whether verify
 * is tried. Both server flows store the token and IM account in UserInfoManager, then chain a
 * user-info request before routing onward. Each resume reads an invite code from the clipboard
 * into inviteCode.
 */
package com.fenvolin.feelike.auth

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.MainActivity
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.base.FeeLikeApp
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.constant.WechatLogonEvent
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.setting.BindPhoneActivity
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.UserInfoResult
import com.fenvolin.feelike.utils.ClipBoardUtil
import com.fenvolin.feelike.utils.PhoneInfoUtils
import com.fenvolin.feelike.widget.dialog.LoadingDialog
import com.mob.MobSDK
import com.mob.secverify.ResultCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyResultCallback
import com.mob.secverify.datatype.UiSettings
import com.mob.secverify.datatype.VerifyResult
import com.netease.nim.uikit.common.util.string.MD5
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.mimeren.basemodule.manager.MActivityManager
import com.tencent.mm.opensdk.modelmsg.SendAuth

import io.reactivex.Observable

import java.security.SecureRandom

/**
 * Agreement state lives in UserInfoManager, not in this class, so the checkbox, checkAgree and the
 * dialogs all read and write the same persisted flag.
 */
class LoginActivity: BaseActivity() {
    lateinit var mLocalPhone: String
    /**
     * Created lazily in initLoginPhoneNumber, and only on the returning-user branch; the
     * isInitialized check there keeps a single instance across repeated calls.
     */
    lateinit var mPhoneInfoUtils: PhoneInfoUtils
    /**
     * Built on the first showDialog call and reused after that; hideDialog only dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Null until the first clipboard read has run, then either the code found after the prefix or
     * an empty string. It is forwarded to loginWechat and to every LoginAndInfoActivity launch.
     */
    var inviteCode : String? = null
    /**
     * Builds the agreement line with tappable titles and restores the checkbox image; the
     * checkbox's click handling is set in initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //本机登录
        findViewById<LinearLayout>(R.id.btnLoginPhone).setOnClickListener {
            if (checkAgree()) {
                LoginAndInfoActivity.startThis(this, 0, inviteCode)
            }
        }

        // Each span covers one bracketed title. 《用户协议》 is six characters, so the range from
        // indexOf to indexOf + 6 (end-exclusive) covers the whole title, brackets included.
        var agreement = SpannableString(TextUtil.getString(R.string.login_agreement))
        // If the string resource lacks a title, indexOf returns -1 and setSpan throws. The catch
        // keeps the screen usable, but every span after the failing one is skipped, so that part
        // stays plain text.
        try {
            agreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = "http://www.appsite.example/user_agreement.html"
                    UrlActivity.start(this@LoginActivity, url, "用户协议")
                }
            },
                agreement.indexOf("《用户协议》"),
                agreement.indexOf("《用户协议》") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            agreement.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                agreement.indexOf("《用户协议》"),
                agreement.indexOf("《用户协议》") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            agreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = "http://www.appsite.example/privacy_policy.html"
                    UrlActivity.start(this@LoginActivity, url, "隐私政策")
                }
            },
                agreement.indexOf("《隐私政策》"),
                agreement.indexOf("《隐私政策》") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            agreement.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                agreement.indexOf("《隐私政策》"),
                agreement.indexOf("《隐私政策》") + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

        } catch (e: Exception) {

        }

        findViewById<TextView>(R.id.tvAgreement).text = agreement
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles are coloured
        // but cannot be clicked.
        findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background that LinkMovementMethod draws behind a
        // pressed span.
        findViewById<TextView>(R.id.tvAgreement).highlightColor = resources.getColor(android.R.color.transparent)

        // Restores the image from the persisted flag so the checkbox matches what checkAgree will
        // read.
        if(UserInfoManager.getInstance().isAgreee){
            findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_check_selected)
        }else{
            findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_un_select)
        }
    }

    override fun initData() {
        //勾选协议
        findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            // Flips the persisted flag and the image together. Unticking does not undo an SDK
            // start that checkAgree has already done.
            if(UserInfoManager.getInstance().isAgreee){
                UserInfoManager.getInstance().setAgree(false)
                findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_un_select)
            }else{
                UserInfoManager.getInstance().setAgree(true)
                findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_check_selected)
            }
        }
        //微信登录
        findViewById<ImageView>(R.id.btnLoginWechat).setOnClickListener {
            if(checkAgree()) {
                loginByWechat()
            }
        }
        //微信登录结果回调
        RxBus.getInstance().toObservable(WechatLogonEvent::class.java)
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe {
                // The subscription is tied to this activity through AutoDispose, so events that
                // arrive after the matching end event are ignored. A missing bean gives a null
                // code, which is passed to loginToServer unchanged.
                var code: String? = it.bean?.code
                loginToServer(code)
            }

        //其他手机登录
        findViewById<TextView>(R.id.btnLoginOtherPhone).setOnClickListener {
            if (checkAgree()) {
                // Clears the remembered phone before opening the manual form. btnLoginPhone opens
                // the same form without clearing it.
                UserInfoManager.getInstance().saveLastLoginPhone("")
                LoginAndInfoActivity.startThis(this, 0, inviteCode)
            }
        }
        //本机手机号登录
        findViewById<ThrottleButton>(R.id.btnLoginThisPhone).setOnClickListener {
            if(checkAgree()) {
                // No check of mPreVerifyOK is needed here, because localLoginVerify itself falls
                // back to the manual form when the pre-fetch did not succeed.
                localLoginVerify()
            }
        }
        // Order matters: the privacy grant and UI settings are submitted before preVerify starts
        // using the SDK.
        initLocalPhoneLogin()
        localLoginPreVerify()
    }

    private fun initLocalPhoneLogin() {
        //提交隐私授权结果
        MobSDK.submitPolicyGrantResult(true, null)

        //设置授权页面参数
        val uiSettings = UiSettings.Builder()
            .setDialogTheme(true)
            .setLogoHidden(true)
            .setBackgroundImgId(R.drawable.shape_bg_circle_login)
            .setNumberOffsetY(10)
            .setLoginBtnOffsetY(50)
            .setLoginBtnImgId(R.drawable.selector_normal_button)
            .setSwitchAccOffsetY(100)
            .setSwitchAccColorId(getColor(R.color.a_font_color_333333))
            .setCheckboxHidden(true)
            .setAgreementOffsetY(140)
            .setAgreementColorId(getColor(R.color.black))
            .setAgreementBaseTextColorId(getColor(R.color.a_font_color_333333))
            .setAgreementTextWithUnderLine(true)
            .setSloganHidden(true)
            .setDialogHeight(250)
            .build()
        // Registered here and used by the authorization page that verify opens later.
        SecVerify.setUiSettings(uiSettings)
    }

    // 是否预取号成功
    var mPreVerifyOK = false

    /*
        预取号
     */
    private fun localLoginPreVerify() {
        // Runs asynchronously. Until a callback fires, mPreVerifyOK stays false, so a tap on the
        // this-phone button before then goes straight to the manual form.
        SecVerify.preVerify(object : ResultCallback<Void?> {
            override fun initCallback(callback: ResultCallback.Callback<Void?>) {
                // Both outcomes record the result and then re-run initLoginPhoneNumber, which
                // reads mPreVerifyOK to choose the layout.
                callback.onComplete { data: Void? ->
                    //预取号成功
                    mPreVerifyOK = true
                    initLoginPhoneNumber("")
                }
                callback.onFailure {
                    //预取号失败
                    mPreVerifyOK = false
                    initLoginPhoneNumber("")
                }
            }
        })
    }

    /*
        进行校验
     */
    private fun localLoginVerify() {
        // Without a successful pre-fetch, verify is not tried; the user gets a warning toast and
        // the manual form.
        if (mPreVerifyOK) {
            // The loading dialog stays up while SecVerify's page is open, and every callback below
            // dismisses it first.
            showDialog()
            SecVerify.verify(object : VerifyResultCallback {
                override fun initCallback(callback: VerifyResultCallback.VerifyCallCallback) {
                    callback.onOtherLogin {
                        // 用户点击“其他登录方式”，执行相应操作
                        hideDialog()
                        UserInfoManager.getInstance().saveLastLoginPhone("")
                        LoginAndInfoActivity.startThis(this@LoginActivity, 0, inviteCode)
                    }

                    //用户点击授权页面“返回”按钮提供回调
                    callback.onCancel {
                        hideDialog()
                    }
                    // The digest covers token, opToken and operator joined in that order with no
                    // separator; for example "a", "b" and "c" hash the string "abc".
                    callback.onComplete(ResultCallback.CompleteCallback { data: VerifyResult ->
                        // 校验成功
                        hideDialog()
                        loginOneKeyToServer(
                            data.token, data.opToken, data.operator,
                            MD5.getStringMD5(data.token + data.opToken + data.operator))
                    })
                    // A failed verify falls back to the manual form, the same as a failed
                    // pre-fetch.
                    callback.onFailure(ResultCallback.ErrorCallback {
                        // 校验失败
                        hideDialog()
                        ToastUtils.showToast("获取本机号码失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        LoginAndInfoActivity.startThis(this@LoginActivity, 0, inviteCode)
                    })
                }
            })
        } else {
            hideDialog()
            ToastUtils.showToast("获取本机号码失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
            LoginAndInfoActivity.startThis(this@LoginActivity, 0, inviteCode)
        }
    }

    /**
     * 根据情况初始化登录手机号码模块
     */
    fun initLoginPhoneNumber(localPhone: String) {
        // First-time users and devices whose pre-fetch failed get the plain login layout.
        // Otherwise the returning-user block llLoginAgain replaces it. The early return skips the
        // phone-number text below.
        if (UserInfoManager.getInstance().isFirstLogin || !mPreVerifyOK) {
            //没有上次登录的手机号码
            findViewById<LinearLayout>(R.id.btnLoginPhone).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLoginAgain).visibility = View.GONE
            findViewById<View>(R.id.v_top_1).visibility = View.VISIBLE
            findViewById<View>(R.id.v_top_2).visibility = View.GONE
            return
        } else {
            if (!::mPhoneInfoUtils.isInitialized) {
                mPhoneInfoUtils = PhoneInfoUtils(this)
            }
            findViewById<LinearLayout>(R.id.btnLoginPhone).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLoginAgain).visibility = View.VISIBLE
        }

        // The formatted number is set, but the view is hidden right after, so only the layout
        // switch is visible.
        findViewById<TextView>(R.id.tvPhoneNumber).text = mPhoneInfoUtils.getShowPhoneNumber(localPhone)
        findViewById<TextView>(R.id.tvPhoneNumber).visibility = View.GONE
        findViewById<View>(R.id.v_top_1).visibility = View.GONE
        findViewById<View>(R.id.v_top_2).visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun isFull(): Boolean = true

    /**
     * Lazily creates the LoadingDialog with the 正在获取 text and shows the same instance on every
     * call.
     */
    override fun showDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Build(this).setContent("正在获取")
        }
        loadingDialog?.show()
    }

    override fun hideDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Reading on every resume picks up a code that was copied while the app was in the background.
     */
    override fun onResume() {
        super.onResume()
        getClipboardData()
    }

    private fun loginByWechat() {
        Logs.w(TAG, "调起微信登录")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state is a SecureRandom long, then the literal aa, then the current millis, so each
        // request carries a fresh value. The auth code itself arrives later through
        // WechatLogonEvent, not from this call.
        req.state = java.lang.Long.toString(SecureRandom().nextLong()).toString() + "aa" + System.currentTimeMillis()
        // sendReq returns false when WeChat cannot be launched, and only then is a toast shown.
        // Otherwise nothing more happens here until the event arrives.
        if (!TecentManager.getManager().weChat.sendReq(req)) {
            Logs.w(TAG, "微信登录失败，打开微信失败")
            showErrorToast("登录失败,无法打开微信")
        }
    }

    /**
     * Logs in with the one-tap tokens and fetches the profile in the same chain, so a single
     * subscriber handles both steps.
     */
    fun loginOneKeyToServer(token:String,opToken:String, operator:String,md5:String) {

        RetrofitManger.getInstance().getService(AppDataService::class.java).loginOneKey(token, opToken, operator, md5).flatMap {
                // Token and IM account are stored before the user-info request is built. On
                // failure, one empty result carrying 登录失败 is emitted, so onResult takes its error
                // branch and toasts that text.
                if (it.isSuccess()) {
                    UserInfoManager.getInstance().saveToken(it.data.token)
                    UserInfoManager.getInstance().saveImInfo(it.data.im.accid, it.data.im.accid_token)

                    RetrofitManger.getInstance().getService(AppDataService::class.java).getUserInfo()
                } else {
                    Observable.create<BaseResult<UserInfoResult>> {
                            ob -> ob.onNext(BaseResult.createEmptyResult<UserInfoResult>("登录失败"))
                    }
                }
            }.dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : ApiObservable<BaseResult<UserInfoResult>>(){
                // The chain is disposed at ON_DESTROY, so a result arriving after destruction is
                // dropped. One-tap login always goes to MainActivity and finishes this screen; it
                // does not check the phone or basic info the way WeChat login does.
                override fun onResult(t: BaseResult<UserInfoResult>) {
                    if(t.isSuccess()){
                        UserInfoManager.getInstance().saveUserInfo(t.data)
                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }else{
                        showErrorToast(t.message)
                    }
                }
            })
    }

    /**
     * Uses the same two-step chain as loginOneKeyToServer, but sends the WeChat code with
     * inviteCode and routes by how complete the profile is.
     */
    private fun loginToServer(code: String?) {
        RetrofitManger.getInstance().getService(AppDataService::class.java).loginWechat(code, inviteCode).flatMap {
            if (it.isSuccess()) {
                UserInfoManager.getInstance().saveToken(it.data.token)
                UserInfoManager.getInstance().saveImInfo(it.data.im.accid, it.data.im.accid_token)

                RetrofitManger.getInstance().getService(AppDataService::class.java).getUserInfo()
            } else {
                Observable.create<BaseResult<UserInfoResult>> { ob -> ob.onNext(BaseResult.createEmptyResult<UserInfoResult>("登录失败")) }
            }
        }.dispatchDefault().autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : ApiObservable<BaseResult<UserInfoResult>>() {
                override fun onResult(t: BaseResult<UserInfoResult>) {
                    if (t.isSuccess()) {
                        UserInfoManager.getInstance().saveUserInfo(t.data)
                        // Checks the copy just saved. With no phone, the user goes to
                        // BindPhoneActivity flagged as a WeChat login. With a phone but
                        // basic_info_status 0, LoginAndInfoActivity opens in mode 1. Anything else
                        // reaches MainActivity. Only that last branch finishes this activity, so
                        // pressing back from the other two returns here.
                        if(TextUtil.isEmpty(UserInfoManager.getInstance().getUserInfo().getPhone())){
                            val intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                            intent.putExtra("wxLogin",true)
                            startActivity(intent)
                        }else{
                            var basicinfo = t.data.info
                            if (basicinfo.basic_info_status == 0) {
                                LoginAndInfoActivity.startThis(
                                    this@LoginActivity,
                                    1, inviteCode
                                )
                            } else {
                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }

                    } else {
                        showErrorToast(t.message)
                    }
                }
            })
    }

    /**
     * Shown only while isFirstPricy is true. Agreeing clears that flag so the dialog never
     * returns; refusing closes every tracked activity and ends the process.
     */
    fun showPrivicyTip(){
        if (UserInfoManager.getInstance().isFirstPricy()) {
            var privicy = "我们依据相关法律法规制定了Feelike《用户协议》和《隐私政策》，" +
                    "请您在同意之前仔细阅读并充分理解相关条款，其中的重点条款已为您标注，" +
                    "方便您了解自己的权利。\n" +
                    "\n" +
                    "我们将通过《隐私政策》向您说明：\n" +
                    "1、向您提供便捷的服务，我们会根据您的授权，收集和使用对应的必要信息;\n" +
                    "2、为了您可以更好展现自己，您需要授权我们获取相机权限、录音权限、存储权限；\n" +
                    "3、为了方便您查看推荐好友距离，您需要授权我们获取位置权限;\n" +
                    "4、您可以对以上信息进行访问、修改、删除以及注销账户，我们也将提供专门的个人信息保护联系方式。\n" +
                    "5、未经您的授权同意，我们不会将以上信息共享给第三方或您未授权的其他用途。\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    ""
            var builder = SpannableString(privicy)

            try {
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val url = "http://www.appsite.example/user_agreement.html"
                        UrlActivity.start(this@LoginActivity, url, "用户协议")
                    }
                },
                    builder.indexOf("《用户协议》"),
                    builder.indexOf("《用户协议》") + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    builder.indexOf("《用户协议》"),
                    builder.indexOf("《用户协议》") + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val url = "http://www.appsite.example/privacy_policy.html"
                        UrlActivity.start(this@LoginActivity, url, "隐私政策")
                    }
                },
                    builder.indexOf("《隐私政策》"),
                    builder.indexOf("《隐私政策》") + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    builder.indexOf("《隐私政策》"),
                    builder.indexOf("《隐私政策》") + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // The policy title appears twice in this text, so this pair of spans searches from
                // one past the first match to reach the second occurrence.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val url = "http://www.appsite.example/privacy_policy.html"
                        UrlActivity.start(this@LoginActivity, url, "隐私政策")
                    }
                },
                    builder.indexOf("《隐私政策》", builder.indexOf("《隐私政策》")+1),
                    builder.indexOf("《隐私政策》", builder.indexOf("《隐私政策》")+1) + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    builder.indexOf("《隐私政策》", builder.indexOf("《隐私政策》")+1),
                    builder.indexOf("《隐私政策》", builder.indexOf("《隐私政策》")+1) + 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {

            }

            // Touches outside the dialog cannot dismiss it, so the user has to press one of the
            // two buttons.
            val Dialog : NormalDialog =  NormalDialog.Builder(this)
                .title("用户协议与隐私政策提示")
                .setType(3)
                .isCancelableOnTouchOutside(false)
                .message(builder)
                .negativeText(" 不同意并退出")
                .positiveText("同意     ")
                .positiveListener {
                    UserInfoManager.getInstance().cleanFirstPricy()
                }
                .negativeListener {
                    MActivityManager.getActivityManager().removeAll()
                    java.lang.System.exit(0)
                }.create()
            Dialog.show()
        }
    }

    /**
     * Gate for every login button. It returns true only when the stored flag is set, and it starts
     * the third-party SDKs on each such call. Otherwise it shows a confirmation dialog and returns
     * false at once, without waiting for the answer.
     */
    fun checkAgree(): Boolean {
        if(UserInfoManager.getInstance().isAgreee){
            FeeLikeApp.getInstance().initThirdSDK()
            return true
        }else{
            val Dialog : NormalDialog =  NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("您需要阅读并同意《用户协议》与《隐私政策》后才能使用Feelike服务。")
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener {
                    // Tapping 确定 records the agreement and starts the SDKs. checkAgree still
                    // returns false, so the requested action runs on the next tap.
                    UserInfoManager.getInstance().setAgree(true)
                    findViewById<ImageView>(R.id.iv_check).setBackgroundResource(R.mipmap.icon_check_selected)
                    FeeLikeApp.getInstance().initThirdSDK()

                }.create()
            Dialog.show()
            return false
        }
    }

    private fun getClipboardData(){
        val window: Window = window
        // Posted to the decor view so the read runs after onResume returns, once the window has
        // been processed, rather than inside onResume itself.
        window.decorView.post {
            val paste = ClipBoardUtil.paste(this@LoginActivity)
            Log.i(TAG, "===========code============"+paste)
            if(TextUtil.isNotEmpty(paste)){
                // The prefix feelike_ is eight characters, so substring(8) keeps the rest;
                // feelike_AB12 gives AB12. Any other clipboard text yields an empty code.
                if(paste.startsWith("feelike_")){
                    inviteCode = paste.substring(8)
                }else{
                    inviteCode = ""
                }
            }else{
                inviteCode = ""
            }
            Log.i(TAG, "===========inviteCode============"+inviteCode)
            // The clipboard is cleared after every read, so a code is used only once. A later
            // resume then finds it empty and resets inviteCode to an empty string.
            ClipBoardUtil.clear(this)
        }
    }

}
