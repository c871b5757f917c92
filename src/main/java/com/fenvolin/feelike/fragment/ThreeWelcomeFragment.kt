/*
 * Third welcome page: it only supplies fragment_third_welcome as its layout, and its setup and
 * dialog hooks are left empty.
 */
package com.fenvolin.feelike.fragment

import android.view.View

import com.mimeren.basemodule.ui.BaseFragment
import com.fenvolin.feelike.R

public class ThreeWelcomeFragment : BaseFragment() {
    override fun initView(rootView: View?) {
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_third_welcome
    }
}
