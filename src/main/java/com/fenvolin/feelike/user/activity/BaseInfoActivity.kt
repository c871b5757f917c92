package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.CompleteUserInfoFragment
import com.fenvolin.feelike.auth.LoginViewModel
import com.fenvolin.feelike.been.UserInfoManager

/**
 * Edits the basic information (gender, region, birthday) with the same form as sign-up. Once it
 * is saved the profile is reloaded and the page closes.
 */
class BaseInfoActivity : BaseActivity() {

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, BaseInfoActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_base_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "基本信息"
        if (supportFragmentManager.findFragmentById(R.id.flContent) == null) {
            supportFragmentManager.beginTransaction().add(R.id.flContent, CompleteUserInfoFragment()).commit()
        }
    }

    override fun initData() {
        ViewModelProvider(this).get(LoginViewModel::class.java).stepChange.observe(this, Observer { step ->
            if (step == LoginViewModel.STEP_COMPLETE_INFO_NEXT) {
                ToastUtils.showToast("保存成功", 1, R.mipmap.icon_toast_right)
                UserInfoManager.getInstance().refreshUser()
                finish()
            }
        })
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
