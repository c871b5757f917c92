/*
 * Hosts the current user's follow and fans lists as two swipeable pages, with a pair of tab
 * layouts above them. initView builds the pager, the tab click handlers and a page listener, and
 * initData then picks the starting page from the "type" extra. setCurrentPageTitle keeps the tabs'
 * selected state in step with the visible page; it is called from the page listener and directly
 * at start-up.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.FragmentViewPagerAdapter
import com.mimeren.basemodule.widget.swipemenu.CstViewPager
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.FansListFragment
import com.fenvolin.feelike.user.FollowListFragment
import com.fenvolin.feelike.user.FriendViewModel

class MyFansFollowListActivity : BaseActivity() {

    /**
     * Obtained through ViewModelProvider with this activity as owner, so the same instance is
     * returned across configuration changes.
     */
    private lateinit var viewModel: FriendViewModel
    private lateinit var fragmentMyFans: FansListFragment
    private lateinit var fragmentMyFollow: FollowListFragment
    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(FriendViewModel::class.java)

        val fragments = ArrayList<Fragment>()
        fragmentMyFans = FansListFragment.newInstance()
        fragmentMyFollow = FollowListFragment.newInstance()
        // The follow fragment is added first even though the fans fragment is created first. So
        // page 0 is follow and page 1 is fans, and the tab click handlers and the "type" extra
        // rely on this order.
        fragments.add(fragmentMyFollow)
        fragments.add(fragmentMyFans)
        findViewById<CstViewPager>(R.id.viewPager).adapter = FragmentViewPagerAdapter(supportFragmentManager,fragments)
        findViewById<CstViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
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
        findViewById<RelativeLayout>(R.id.rlFollow).setOnClickListener {
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 0
        }
        findViewById<RelativeLayout>(R.id.rlFans).setOnClickListener {
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 1
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }


    private fun setCurrentPageTitle(page:Int){

        // Only 1 selects the fans tab; any other value, including 0 or an unexpected number,
        // selects the follow tab.
        if(page==1 ){
            findViewById<RelativeLayout>(R.id.rlFans).isSelected = true
            findViewById<RelativeLayout>(R.id.rlFollow).isSelected = false

        }else{
            findViewById<RelativeLayout>(R.id.rlFans).isSelected = false
            findViewById<RelativeLayout>(R.id.rlFollow).isSelected = true
        }

    }

    override fun initData() {
        if (intent.getIntExtra("type",0)==1){
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 1
            // Called directly because setting the pager to the page it already shows, such as 0 on
            // first start, need not trigger onPageSelected.
            setCurrentPageTitle(1)
        }else{
            findViewById<CstViewPager>(R.id.viewPager).currentItem = 0
            setCurrentPageTitle(0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_fans_follow_list
    override fun showDialog() {

    }

    override fun hideDialog() {
    }

    override fun onRestart() {
        super.onRestart()
    }
    companion object {
        /**
         * A type of 1 opens on the fans page; 0 or any other value opens on the follow page.
         */
        fun startThis(context: Context, type:Int) {
            val intent = Intent(context,MyFansFollowListActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }
}
