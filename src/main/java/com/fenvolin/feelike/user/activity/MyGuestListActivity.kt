/*
 * Shows two guest-list fragments in a ViewPager, with two header tabs (rlSeeMe, rlISee) that
 * switch pages and show which page is current. startThis passes a "type" extra, and initView reads
 * it as the starting page index. Swipes and tab clicks both change the pager's page, and each page
 * change goes through onPageSelected to setCurrentPageTitle, so the tab selection follows the
 * pager.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.FragmentViewPagerAdapter
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.ISeeGuestListFragment
import com.fenvolin.feelike.user.SeeMeGuestListFragment
import kotlinx.android.synthetic.main.activity_guest_list.*

class MyGuestListActivity : BaseActivity() {
    companion object{
       /**
        * type becomes the starting page index in initView: 0 opens SeeMeGuestListFragment and 1
        * opens ISeeGuestListFragment.
        */
       fun startThis(context: Context,type:Int ){
           var intent =Intent(context,MyGuestListActivity::class.java)
           intent.putExtra("type",type)
           context.startActivity(intent)
       }
    }

    private var fragmentSeeMeGuest:SeeMeGuestListFragment? = null
    private var fragmentISeeGuest:ISeeGuestListFragment?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_guest_list
    }

    override fun showDialog() {

    }

    override fun hideDialog() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        var listFragment:MutableList<Fragment> = mutableListOf()
        fragmentSeeMeGuest = SeeMeGuestListFragment.newInstance()
        fragmentISeeGuest = ISeeGuestListFragment.newInstance()
        // The order of adds sets the page indices that the tab handlers below rely on: index 0 is
        // the see-me list and index 1 is the I-see list.
        listFragment.add(fragmentSeeMeGuest!!)
        listFragment.add(fragmentISeeGuest!!)
        viewPager.adapter = FragmentViewPagerAdapter(supportFragmentManager,listFragment)
        // With only two pages, a limit of 2 keeps both fragments created while the user switches
        // between them.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }
            override fun onPageSelected(position: Int) {
                setCurrentPageTitle(position)
            }
        })
        rlSeeMe.setOnClickListener {
            viewPager.currentItem = 0
        }
        rlISee.setOnClickListener {
            viewPager.currentItem = 1
        }
        ivBack.setOnClickListener {
            finish()
        }
        // If the starting page equals the pager's current item, for example type 0, no page change
        // is dispatched and onPageSelected does not run, so the next line sets the tab state
        // explicitly.
        viewPager.currentItem = intent.getIntExtra("type", 0)
        setCurrentPageTitle(viewPager.currentItem)
    }

    private fun setCurrentPageTitle(page: Int) {
        // Every page other than 1 selects the first tab, including 0 and any unexpected value.
        if(page == 1){
            rlISee.isSelected = true
            rlSeeMe.isSelected = false
        }else{
            rlISee.isSelected = false
            rlSeeMe.isSelected = true
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun initData() {
    }


}
