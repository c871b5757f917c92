/*
 * Hosts the friend list and the friend-request list as two pages of a CstViewPager, with one tab
 * layout for each. initView does all the setup, including choosing the start page from the "type"
 * extra, so initData is left empty. setCurrentPageTitle keeps the two tabs' selected state
 * matching the shown page. It runs from the page listener, which also covers tab clicks since they
 * change the page, and once for the initial selection.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.FragmentViewPagerAdapter
import com.mimeren.basemodule.widget.swipemenu.CstViewPager
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.FriendApplyListFragment
import com.fenvolin.feelike.user.FriendListFragment

class MyFriendListActivity : BaseActivity() {
    private lateinit var fragmentMyFriend: FriendListFragment
    private lateinit var fragmentFriendApply: FriendApplyListFragment
    override fun initView(savedInstanceState: Bundle?) {
        val fragments = ArrayList<Fragment>()
        fragmentMyFriend = FriendListFragment.newInstance()
        fragmentFriendApply = FriendApplyListFragment.newInstance()
        // The order fixes the page indices: 0 is FriendListFragment and 1 is
        // FriendApplyListFragment. The tab handlers and the "type" extra depend on this.
        fragments.add(fragmentMyFriend)
        fragments.add(fragmentFriendApply)
        findViewById<CstViewPager>(R.id.viewPager).run {
            adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        }
        // With only two pages, a limit of 2 keeps both fragments alive whichever one is shown.
        findViewById<CstViewPager>(R.id.viewPager).offscreenPageLimit = 2
        findViewById<CstViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                setCurrentPageTitle(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        findViewById<RelativeLayout>(R.id.rlMyFriend).setOnClickListener {
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 0
        }
        findViewById<RelativeLayout>(R.id.rlFriendApply).setOnClickListener {
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 1
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // The start page is chosen after the listener is attached. setCurrentPageTitle is still
        // called directly because moving to the page already shown, such as 0, need not fire
        // onPageSelected.
        if (intent.getIntExtra("type",0) == 1){
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 1
            setCurrentPageTitle(1)
        }else{
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 0
            setCurrentPageTitle(0)
        }

    }

    private fun setCurrentPageTitle(page:Int){

        // Page 1 highlights the request tab; every other value highlights the friend tab.
        if(page==1 ){
            findViewById<RelativeLayout>(R.id.rlFriendApply).isSelected = true
            findViewById<RelativeLayout>(R.id.rlMyFriend).isSelected = false

        }else{
            findViewById<RelativeLayout>(R.id.rlFriendApply).isSelected = false
            findViewById<RelativeLayout>(R.id.rlMyFriend).isSelected = true

        }

    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_my_friend_list
    override fun showDialog() {

    }

    override fun hideDialog() {
    }

    override fun onRestart() {
        super.onRestart()
    }

    companion object {
        /**
         * A type of 1 opens the request page first; any other value opens the friend list.
         */
        fun startAction(context: Context,type:Int){
            val intent = Intent(context,MyFriendListActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }
}
