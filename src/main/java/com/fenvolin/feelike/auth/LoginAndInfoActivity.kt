/*
 * Runs a two-step sign-up flow inside one activity, swapping a login fragment and a user-info
 * fragment in the flContent container. The first step comes from the "type" extra that startThis
 * sets, and later moves follow the stepChange values emitted by LoginViewModel. changeToStep
 * records currentStep and does the fragment swap, and onBackPressed reads currentStep to choose
 * between leaving and stepping back. When the info step finishes, goNext opens phone binding or
 * the main screen, depending on whether the stored user info has a phone.
 */
package com.fenvolin.feelike.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.MainActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.setting.BindPhoneActivity

class LoginAndInfoActivity : BaseActivity() {
    /**
     * Read from the "type" extra: 0 starts at the login step and any other value starts at the
     * info step, while only 1 makes back always close the activity.
     */
    private var type = 0
    private var currentStep = STEP_LOGIN
    /**
     * Passed to the login fragment each time the login step is shown, and is null when the extra
     * is absent.
     */
    private var inviteCode: String? = null
    private lateinit var viewModel: LoginViewModel
    private var loginFragment: LoginByPhoneFragment? = null
    private var infoFragment: CompleteUserInfoFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        // viewModel is lateinit, so any use of it before this assignment throws.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun showDialog() {

    }

    override fun hideDialog() {

    }

    override fun initData() {
        // A missing extra falls back to 0, which means the login step.
        type = intent.getIntExtra("type", 0)
        inviteCode = intent.getStringExtra("inviteCode")
        if (type == 0) {
            changeToStep(STEP_LOGIN)
        } else {
            changeToStep(STEP_INFO)
        }
        // STEP_LOGIN_NEXT moves to the info step and STEP_COMPLETE_INFO_NEXT leaves the flow.
        // Other values are ignored.
        viewModel.stepChange.observe(this, Observer { step ->
            if (step == LoginViewModel.STEP_LOGIN_NEXT) {
                changeToStep(STEP_INFO)
            } else if (step == LoginViewModel.STEP_COMPLETE_INFO_NEXT) {
                goNext()
            }
        })
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }


    private fun goNext() {
        val myInfo = UserInfoManager.getInstance().myInfo
        // With an empty phone, BindPhoneActivity opens with wxLogin set, and this activity stays
        // open underneath it.
        if (TextUtil.isEmpty(myInfo.phone)) {
            val intent = Intent(this, BindPhoneActivity::class.java)
            intent.putExtra("wxLogin", true)
            startActivity(intent)
        } else {
            // With a phone on record, the main screen opens, this activity finishes, and
            // LoginActivity's class name is passed to MActivityManager.delACT.
            startToActivity(MainActivity::class.java)
            finish()
            MActivityManager.getActivityManager().delACT(LoginActivity::class.java.name)
        }
    }

    override fun onBackPressed() {
        // With type 1, back leaves even from the info step and never returns to the login step.
        if (type == 1) {
            super.onBackPressed()
        } else {
            // From the info step, go back to the login step
            if (currentStep == STEP_LOGIN) {
                super.onBackPressed()
            } else if (currentStep == STEP_INFO) {
                changeToStep(STEP_LOGIN)
            }
        }
    }

    /**
     * Fragments are found by a tag that is the step number as a string, so STEP_INFO uses tag "2".
     * Instances already held by the FragmentManager, such as after recreation, are reused rather
     * than added twice.
     */
    private fun changeToStep(step: Int) {
        currentStep = step
        val transaction = supportFragmentManager.beginTransaction()
        if (currentStep == STEP_LOGIN) {
            loginFragment = supportFragmentManager.findFragmentByTag(currentStep.toString()) as? LoginByPhoneFragment
            if (loginFragment == null) {
                loginFragment = LoginByPhoneFragment()
            }
            // This is set on reused fragments as well as new ones.
            loginFragment!!.setInviteCode(inviteCode)
            if (loginFragment!!.isAdded) {
                transaction.show(loginFragment!!)
            } else {
                transaction.add(R.id.flContent, loginFragment!!, currentStep.toString())
            }
            // The info fragment is removed, not hidden, so returning to the info step always
            // builds a fresh one.
            infoFragment = supportFragmentManager.findFragmentByTag(STEP_INFO.toString()) as? CompleteUserInfoFragment
            if (infoFragment != null && infoFragment!!.isAdded) {
                transaction.remove(infoFragment!!)
                infoFragment = null
            }
        } else {
            infoFragment = supportFragmentManager.findFragmentByTag(currentStep.toString()) as? CompleteUserInfoFragment
            if (infoFragment == null) {
                infoFragment = CompleteUserInfoFragment()
            }
            if (infoFragment!!.isAdded) {
                transaction.show(infoFragment!!)
            } else {
                transaction.add(R.id.flContent, infoFragment!!, currentStep.toString())
            }
            // The login fragment is hidden, not removed, so its state survives going to the info
            // step and back.
            loginFragment = supportFragmentManager.findFragmentByTag(STEP_LOGIN.toString()) as? LoginByPhoneFragment
            if (loginFragment != null && loginFragment!!.isAdded) {
                transaction.hide(loginFragment!!)
            }
        }
        // The switch still commits after state has been saved, but it may be lost if the activity
        // is later restored.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        const val STEP_LOGIN = 1
        const val STEP_INFO = 2
        /**
         * Pass type 0 to start at login, or a nonzero value to open directly at the info step.
         */
        fun startThis(context: Context, type: Int, inviteCode: String?) {
            val intent = Intent(context, LoginAndInfoActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("inviteCode", inviteCode)
            context.startActivity(intent)
        }
    }
}
