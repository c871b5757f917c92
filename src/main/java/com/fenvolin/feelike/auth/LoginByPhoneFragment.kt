/*
 * Drives the phone-number login screen: it checks the phone and code fields, then hands sending
 * the code and logging in to the activity-scoped LoginViewModel. The get-code countdown starts
 * only when a successful SMSCodeEvent arrives on RxBus, not on the click itself. The agreement
 * text gets two clickable, recoloured phrases that open pages in UrlActivity. An invite code set
 * from outside before the next-button click goes along with the login request.
 */
package com.fenvolin.feelike.auth

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.constant.SMSCodeEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_login_phone.*

class LoginByPhoneFragment : BaseFragment() {
    private lateinit var viewModel: LoginViewModel
    // Stays null unless setInviteCode is called, and is then passed as-is to loginNext.
    private var inviteCode: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_login_phone
    }
    fun setInviteCode(invite_code: String?) {
        this.inviteCode = invite_code
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The subscription is disposed at ON_DESTROY through AutoDispose, so events after that
        // never touch the views.
        RxBus.getInstance().toObservable(SMSCodeEvent::class.java)
            .`as`<ObservableSubscribeProxy<SMSCodeEvent>>(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe(Consumer<Any> { o ->
                val event = o as SMSCodeEvent
                // Only a successful send starts the countdown, so a failed request leaves the
                // button ready for another try.
                if (event.isSuccess()){
                    tvGetCode.startCountDown()
                }
            }, Consumer<Throwable> {
                // Stream errors are only printed; no message is shown to the user.
                it.printStackTrace()
            })
    }

    override fun initView(view: View?) {
        var agreement = SpannableString(TextUtil.getString(R.string.login_agreement))
        // If a phrase is not in the string resource, indexOf returns -1 and setSpan throws. The
        // catch then skips the remaining spans, and the text is still shown.
        try {
            agreement.setSpan(object :ClickableSpan(){
                override fun onClick(widget: View) {
                    UrlActivity.start(context!!,"http://www.app.example/user_agreement.html","用户协议")
                }
            },agreement.indexOf("用户协议"),agreement.indexOf("用户协议")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            agreement.setSpan(ForegroundColorSpan(Color.parseColor("#333333")),agreement.indexOf("用户协议"),agreement.indexOf("用户协议")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            agreement.setSpan(object :ClickableSpan(){
                override fun onClick(widget: View) {
                    UrlActivity.start(context!!,"http://www.app.example/privacy_policy.html","隐私政策")
                }
            },agreement.indexOf("隐私政策"),agreement.indexOf("隐私政策")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            agreement.setSpan(ForegroundColorSpan(Color.parseColor("#333333")),agreement.indexOf("隐私政策"),agreement.indexOf("隐私政策")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }catch (e:Exception){

        }

        // Scoped to the activity, so the same LoginViewModel instance is returned to anything else
        // that asks this activity for it.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        tvAgreement.text = agreement
        // Without LinkMovementMethod the ClickableSpans get no touch events and the links do
        // nothing.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance() //必须设置哦
        // A transparent highlight hides the coloured background a pressed link would otherwise
        // show.
        tvAgreement.highlightColor = resources.getColor(android.R.color.transparent)
        tvGetCode.setOnClickListener(object : View.OnClickListener {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            override fun onClick(view: View?) {
                // Checks run in order: empty, then format, then the request. Only the first
                // failing check shows a toast.
                if (TextUtil.isEmpty(edtPhone.textString)) {
                    ToastUtils.showToast("请输入手机号码", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else if (!TextUtil.isPhoneNumber(edtPhone.textString!!)) {
                    ToastUtils.showToast("手机号错误", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else {
                    viewModel.sendCode(edtPhone.textString!!)
                }
            }

        })
        btnNext.setOnThrottleClickListener(object : View.OnClickListener {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            override fun onClick(view: View?) {
                if (TextUtil.isEmpty(edtPhone.textString)) {
                    ToastUtils.showToast("请输入手机号码", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else if (!TextUtil.isPhoneNumber(edtPhone.textString!!)) {
                    ToastUtils.showToast("手机号错误", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else if(TextUtil.isEmpty(edtCode.textString)){
                    ToastUtils.showToast("请输入验证码", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else {
                    // The code text is passed without a non-null assertion, and inviteCode may be
                    // null.
                    viewModel.loginNext(edtPhone.textString!!,edtCode.textString,inviteCode)
                }
            }

        })
        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enables the button once the code has at least 4 characters and the phone field
                // is non-empty. The phone format is not checked here, so phone "1" with code
                // "1234" enables it, and the click then shows the format toast.
                btnNext.isEnabled = !TextUtil.isEmpty(edtCode.textString) && edtCode.textString!!.length>=4 && !TextUtil.isEmpty(edtPhone.textString)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        edtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Mirrors the phone watcher, so editing either field re-evaluates the same rule.
                btnNext.isEnabled = !TextUtil.isEmpty(edtCode.textString) && edtCode.textString!!.length>=4 && !TextUtil.isEmpty(edtPhone.textString)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        btnLoginWechat.setOnClickListener {
        }


        // setText fires the phone watcher, but the code field is still empty, so the next button
        // stays disabled. Focus then moves to the code field.
        if (UserInfoManager.getInstance().lastLoginPhone() != null && !TextUtil.isEmpty(UserInfoManager.getInstance().lastLoginPhone())) {
            edtPhone.setText(UserInfoManager.getInstance().lastLoginPhone())
            edtCode.requestFocus()
        } else {
            edtPhone.requestFocus()
        }
    }

    override fun showDialog() {

    }

    override fun hideDialog() {

    }
}
