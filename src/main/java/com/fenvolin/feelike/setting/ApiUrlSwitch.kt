/*
 * Debug screen that switches the app's API between the production and test environments. initData
 * records the current environment in beforeProd and checks the matching radio button. The switch
 * button is enabled only while the selection differs from that recorded state. Pressing it stores
 * the choice in UrlConstant and logs out. It then rebuilds the network service with the new base
 * URL and sends the user to the login screen with every other activity removed.
 */
package com.fenvolin.feelike.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup

import com.mimeren.basemodule.BaseSdk
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.interceptor.HeaderGetter
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.UrlConstant

import kotlinx.android.synthetic.main.activity_api_url_switch.*

class ApiUrlSwitch : BaseActivity() {

    // Holds the environment in effect when the screen opened, and every radio change is compared
    // against it.
    var beforeProd = false

    override fun getLayoutId(): Int = R.layout.activity_api_url_switch

    override fun initView(savedInstanceState: Bundle?) {
        ivBack.setOnClickListener {
            finish()
        }

        btnSwitch.setOnClickListener {
            if (rb_prod.isChecked) {
                UrlConstant.setApiUrl(true)
            } else {
                UrlConstant.setApiUrl(false)
            }
            switchAPIUrl()
        }

        rg_btns.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_prod) {
                // For example, when beforeProd is true, choosing prod disables the button because
                // nothing would change, and choosing test enables it.
                btnSwitch.isEnabled = !beforeProd
            } else {
                btnSwitch.isEnabled = beforeProd
            }
        })

        tvBarTitle.text = "切换环境"

        btnSwitch.isEnabled = false

    }

    fun switchAPIUrl() {
        UserInfoManager.getInstance().logout()
        // The same map is returned on every call, and put overwrites the two keys, so it always
        // holds just these two entries.
        var map: HashMap<String, String> = HashMap()
        BaseSdk
            .networkBuilder()
            .baseUrl(UrlConstant.getApiUrl())
            .headersGetter(object : HeaderGetter {
                override fun getHeaders(): Map<String, String> {
                    // The token is read each time headers are requested, not captured at build
                    // time, so requests carry whatever token exists at that moment.
                    map.put("Authorization", "Bearer " + UserInfoManager.getInstance().token)
                    map.put("device", "android")
                    return map
                }
            })
            .build(AppDataService::class.java)
        startToActivity(LoginActivity::class.java)
        // LoginActivity is started before the trim, so it survives while every screen tied to the
        // old environment is closed.
        MActivityManager.getActivityManager().removeAllIgnore(LoginActivity::class.java)
    }

    override fun showDialog() {

    }

    override fun hideDialog() {
    }

    override fun initData() {
        //记录切换前的状态
        beforeProd = UrlConstant.isProd()
        if (beforeProd) {
            rb_prod.isChecked = true
        } else {
            rb_test.isChecked = true
        }
    }

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, ApiUrlSwitch::class.java))
        }
    }


}
