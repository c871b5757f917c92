/*
 * Privacy settings screen with two switches and a link to the block list. The recommendation
 * switch starts from the cached user info, changes on the server through doRecomend and refreshes
 * user info on success, and turning it on first asks for confirmation. The personalised-advice
 * switch lives only in the local preferences file key_advice, and turning it off asks for
 * confirmation before "0" is stored. When the user backs out of a dialog, the switch is flipped
 * back in code, which fires its listener a second time; switchChangeFromUser and the advice path
 * handle that re-entry.
 */
package com.fenvolin.feelike.setting

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.edit

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class PrivacyActivity : BaseActivity() {
    override fun showDialog() {

    }

    override fun hideDialog() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val toggle = findViewById<Switch>(R.id.tool_switch)
        val myInfo = UserInfoManager.getInstance().myInfo
        // The switch is set before its listener is attached on the next line, so showing the
        // stored state sends no request.
        toggle.isChecked = (myInfo.recommend_open == 1)
        findViewById<Switch>(R.id.tool_switch).setOnCheckedChangeListener { _, isChecked ->
            if (switchChangeFromUser) {
                if (isChecked) {
                    //开启推荐
                    recommend(1)
                } else {
                    //关闭推荐
                    recommend(0)
                }
            } else {
                // This branch runs only for the programmatic revert after a cancelled dialog, and
                // it restores the flag so the next real tap is handled again.
                switchChangeFromUser = true
            }
        }
        findViewById<LinearLayout>(R.id.llBlackList).setOnClickListener {
            val intent = Intent(this, BlackListActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvBarTitle).text = "隐私设置"
    }

    override fun initData() {
        // Both the preferences file and the key inside it are named key_advice. A missing or empty
        // value counts as enabled, and "1" is written back once so later reads find a value.
        val pref: SharedPreferences = this.getSharedPreferences("key_advice", Context.MODE_PRIVATE)
        var advice = pref.getString("key_advice", "")
        if (advice == "") {
            advice = "1"
            pref.edit {
                putString("key_advice", "1")
            }
        }
        // The switch is checked before the listener below is registered, so loading the saved
        // state does not open the dialog.
        findViewById<Switch>(R.id.tool_switch_self_advice).isChecked = (advice =="1")

        findViewById<Switch>(R.id.tool_switch_self_advice).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    advice(1)
                } else {
                    advice(0)
                }
        }
    }

    private fun advice(is_open: Int) {
        if (is_open == 0) {
            // Nothing is stored until the user confirms. The dialog cannot be dismissed by tapping
            // outside, so one of the two buttons decides.
            NormalDialog.Builder(this)
                    .message("关闭首页个性化推荐后,我们将向您随机 （而非按照您的偏好) 推荐新朋友,您的使用体验可能受到影响。")
                    .negativeText("确认关闭")
                    .isCancelableOnTouchOutside(false)
                    .negativeListener(View.OnClickListener {
                        val pref: SharedPreferences = this.getSharedPreferences("key_advice", Context.MODE_PRIVATE)
                        pref.edit {
                            putString("key_advice", "0")
                        }
                    })
                    .positiveText("保持现状")
                    .positiveListener(View.OnClickListener {
                        //撤销
                        isManyAdvice = false
                        // Flipping the switch back to on re-enters the listener with isChecked
                        // true, so advice(1) runs, stores "1" and sets isManyAdvice back to true.
                        findViewById<Switch>(R.id.tool_switch_self_advice).isChecked = !findViewById<Switch>(R.id.tool_switch_self_advice).isChecked

                    })
                    .create()
                    .show()
        } else {
            // Turning the switch on is stored at once with no dialog. This branch also runs when
            // the keep-current button reverts a pending switch-off.
            val pref: SharedPreferences = this.getSharedPreferences("key_advice", Context.MODE_PRIVATE)
            pref.edit {
                putString("key_advice", "1")
            }
            isManyAdvice = true
        }
    }

    /**
     * Stays true except between a cancelled recommend dialog and the single listener call that its
     * revert triggers.
     */
    private var switchChangeFromUser = true

    private var isManyAdvice = true

    private fun recommend(is_open: Int) {
        if (is_open == 1) {
            // Only enabling asks first, while disabling goes straight to the server. Confirming
            // sends 1, and cancelling reverts the switch without a request.
            NormalDialog.Builder(this)
                    .message("开启该功能后，您的封面照将不再在主页展示，且不再在首页推荐给其他用户，确定要开启该功能吗？")
                    .negativeText("取消")
                    .isCancelableOnTouchOutside(false)
                    .negativeListener(View.OnClickListener {
                        switchChangeFromUser = false
                        // Flipping the switch back triggers the listener again. switchChangeFromUser is false
                        // here, so that call only resets the flag.
                        findViewById<Switch>(R.id.tool_switch).isChecked = !findViewById<Switch>(R.id.tool_switch).isChecked
                    })
                    .positiveText("确定")
                    .positiveListener(View.OnClickListener {
                        doRecomend(is_open)
                    })
                    .create()
                    .show()
        } else {
            doRecomend(is_open)
        }
    }

    private fun doRecomend(is_open: Int) {
        // Sends is_open to the recommend endpoint, with the subscription bound to this activity's
        // lifecycle through AutoDispose so it is disposed along with the screen.
        RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .recommend(is_open)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        if (t!!.isSuccess) {
                            // refreshUser is called so that the cached myInfo, whose
                            // recommend_open sets this switch's starting state, can catch up with
                            // the change.
                            UserInfoManager.getInstance().refreshUser()
                        }
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_privacy
}
