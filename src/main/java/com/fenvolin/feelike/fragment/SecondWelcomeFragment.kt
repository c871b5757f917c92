/*
 * Static welcome page that supplies fragment_second_welcome as its layout and leaves the base
 * class's dialog and view-setup hooks empty.
 */
package com.fenvolin.feelike.fragment

import android.view.View

import com.mimeren.basemodule.ui.BaseFragment
import com.fenvolin.feelike.R

/**
 * 静态碎片，欢迎界面
 */
public class SecondWelcomeFragment : BaseFragment() {
    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(rootView: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_second_welcome;
    }
}
