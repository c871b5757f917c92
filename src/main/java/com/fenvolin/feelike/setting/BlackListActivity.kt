/*
 * Shows the blacklist screen. initView places a new BlackListFragment in the container layout,
 * sets the bar title and makes the back icon finish the activity.
 */
package com.fenvolin.feelike.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R

class BlackListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        replaceFragment(BlackListFragment.newInstance(), R.id.containerLayout)
        this.findViewById<TextView>(R.id.tvBarTitle).text = "黑名单"
        this.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            this.finish()
        }
    }

    override fun initData() {
    }

    /**
     * Replaces whatever fragment the container holds and returns the value from commit(); the
     * caller ignores that value.
     */
    private fun replaceFragment(fragment: Fragment, containerId: Int): Int {
        return supportFragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }
}
