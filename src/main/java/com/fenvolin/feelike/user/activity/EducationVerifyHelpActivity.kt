/*
 * Shows a help web page and makes the toolbar's right icon a share button. It supplies its base
 * web screen with the web view, title view, back view and layout. It is opened through
 * startAction, which passes the page address and heading as intent extras.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mimeren.basemodule.ui.NormalWebActivity
import com.mimeren.basemodule.widget.MWebView
import com.fenvolin.feelike.R
import com.fenvolin.feelike.manager.UserShareDelegate
import com.fenvolin.feelike.ui.dialog.UserShareDialog

/**
 * 学历认证帮助
 */
class EducationVerifyHelpActivity : NormalWebActivity() {

    companion object {
        /**
         * The "url" and "title" extras set here are the only data this activity receives.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, EducationVerifyHelpActivity::class.java)
            intent.putExtra("url", "http://www.company.example/education_help.html")
            intent.putExtra("title", "学历认证帮助")
            context.startActivity(intent)
        }
    }

    override fun getWebView(): MWebView {
        return findViewById(R.id.webViewEducation)
    }

    override fun getTitleView(): TextView {
        return findViewById(R.id.tvBarTitle)
    }

    override fun getBackView(): View {
        return findViewById(R.id.ivBack)
    }

    /**
     * Runs the base setup first, then shows the right bar icon, gives it the share image and opens
     * the share dialog on tap.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.ivBarRight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBarRight).setImageResource(R.mipmap.icon_bar_right_share)
        findViewById<ImageView>(R.id.ivBarRight).setOnClickListener { showShareDialog() }
    }

    private fun showShareDialog() {
        // A new delegate is created on each tap.
        val delegate = UserShareDelegate()
        delegate.showShareDialog(this,object : UserShareDialog.OnShareClickListener{
            override fun shareToFriend() {

            }

            override fun shareToCircle() {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_education_verify_help
    }


}
