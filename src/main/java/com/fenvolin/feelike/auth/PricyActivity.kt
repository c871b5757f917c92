/*
 * Shows a first-run consent screen whose message links to the user agreement and privacy policy
 * pages, then sends the user to login or closes the app. When the base class calls initData, the
 * message text is built, the links are attached to each bracketed title, and the two buttons are
 * wired up. A flag held by UserInfoManager decides whether any of this happens. Tapping OK clears
 * that flag, so the prompt does not appear again.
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
import android.view.View
import android.widget.TextView
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.been.UserInfoManager

class PricyActivity : BaseActivity() {
    override fun initData() {
        showPrivicyTip()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privicy
    }

    override fun isFull(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {}
    override fun showDialog() {}
    override fun hideDialog() {}
    fun showPrivicyTip() {
        // The whole screen is set up only while the flag is still set. If it is already cleared,
        // the layout shows with no message and no button listeners.
        if (UserInfoManager.getInstance().isFirstPricy) {
            val s =
                "我们依据相关法律法规制定了Feelike《用户协议》和《隐私政策》，请您在同意之前仔细阅读并充分理解相关条款，其中的重点条款已为您标注，方便您了解自己的权利。\n\n" +
                        "我们将通过《隐私政策》向您说明：\n" +
                        "1、向您提供便捷的服务，我们会根据您的授权，收集和使用对应的必要信息;\n" +
                        "2、为了您可以更好展现自己，您需要授权我们获取相机权限、录音权限、存储权限；\n" +
                        "3、为了方便您查看推荐好友距离，您需要授权我们获取位置权限;\n" +
                        "4、您可以对以上信息进行访问、修改、删除以及注销账户，我们也将提供专门的个人信息保护联系方式。\n" +
                        "5、未经您的授权同意，我们不会将以上信息共享给第三方或您未授权的其他用途。"

            // indexOf returns -1 when a title is missing, and setSpan then throws. The catch below
            // skips every span after the failing one and still shows the plain text. Each range
            // spans the full title with its brackets, for example "《用户协议》" has length 6.
            val ssb = SpannableString(s)
            try {
                ssb.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            UrlActivity.start(this@PricyActivity, "http://www.company.example/user_agreement.html", "用户协议")
                        }
                    },
                    ssb.indexOf("《用户协议》",0,false),
                    ssb.indexOf("《用户协议》",0,false) + "《用户协议》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Gives the link the same range as its clickable span, so the colour and the tap
                // target line up.
                ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    ssb.indexOf("《用户协议》",0,false),
                    ssb.indexOf("《用户协议》",0,false) + "《用户协议》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                ssb.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            UrlActivity.start(this@PricyActivity, "http://www.company.example/privacy_policy.html", "隐私政策")
                        }
                    },
                    ssb.indexOf("《隐私政策》",0,false),
                    ssb.indexOf("《隐私政策》",0,false) + "《隐私政策》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    ssb.indexOf("《隐私政策》",0,false),
                    ssb.indexOf("《隐私政策》",0,false) + "《隐私政策》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // second occurrence of the privacy policy title
                ssb.setSpan(object : ClickableSpan() {
                    // The privacy title appears twice. Searching from one past the first match
                    // skips it and finds the copy in "我们将通过《隐私政策》".
                    override fun onClick(widget: View) {
                        UrlActivity.start(this@PricyActivity, "http://www.company.example/privacy_policy.html", "隐私政策")
                    }
                }, ssb.indexOf("《隐私政策》",ssb.indexOf("《隐私政策》",0,false)+1), ssb.indexOf("《隐私政策》",ssb.indexOf("《隐私政策》",0,false)+1) + "《隐私政策》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Recomputes the second occurrence with the same nested search, so the colour
                // covers exactly the second clickable range.
                ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    ssb.indexOf("《隐私政策》",ssb.indexOf("《隐私政策》",0,false)+1),
                    ssb.indexOf("《隐私政策》",ssb.indexOf("《隐私政策》",0,false)+1) + "《隐私政策》".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
            }

            // ClickableSpan only gets taps when LinkMovementMethod is set. The transparent
            // highlight hides the selection background a tap would otherwise draw.
            findViewById<TextView>(R.id.tvMessage).text = ssb
            findViewById<TextView>(R.id.tvMessage).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.tvMessage).highlightColor = resources.getColor(android.R.color.transparent)
            findViewById<TextView>(R.id.btnCancle).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Closes the tracked activities and ends the process without clearing the
                    // flag, so the prompt shows again on the next launch.
                    MActivityManager.getActivityManager().removeAll()
                    System.exit(0)
                }
            })

            findViewById<TextView>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clears the flag before opening login, so later calls to showPrivicyTip do
                    // nothing. Calling finish() takes this screen off the back stack, so Back from
                    // login does not return here.
                    UserInfoManager.getInstance().cleanFirstPricy()
                    startActivity(
                        Intent(
                            this@PricyActivity,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                }
            })
        }
    }
}
