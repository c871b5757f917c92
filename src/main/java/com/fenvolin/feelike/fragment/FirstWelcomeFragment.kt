/*
 * Welcome page whose only behavior is supplying fragment_first_welcome as its layout; its dialog
 * and view hooks do nothing.
 */
package com.fenvolin.feelike.fragment

import android.view.View

import com.mimeren.basemodule.ui.BaseFragment
import com.fenvolin.feelike.R

class FirstWelcomeFragment : BaseFragment() {
    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(rootView: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_first_welcome
    }
}
