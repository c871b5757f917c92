/*
 * Shows two feed pages, the community feed and the followed feed, in a pager under two tab
 * headers, and keeps the selected header in step with the shown page. Tapping a header selects it,
 * clears the other and sets the pager item. A page change from any other source is handled by the
 * page-change listener, which restores the same header state. The publish icon opens
 * DynamicPublishActivity.
 */
package com.fenvolin.feelike.circle.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.ui.FragmentViewPagerAdapter
import com.mimeren.basemodule.viewpager.NoScrollViewPager
import com.fenvolin.feelike.R

class CircleFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic
    }

    override fun initView(mView: View?) {

        // The list order fixes the page indexes: 0 is CommunityFragment and 1 is
        // CommunityFollowFragment. The click handlers and onPageSelected hard-code these indexes,
        // so reordering this list means changing them too.
        val arrayList = ArrayList<Fragment>();
        arrayList.add(CommunityFragment())
        arrayList.add(CommunityFollowFragment())

        var viewPager = requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle)
        // With only two pages, a limit of 2 keeps both child fragments attached, so switching tabs
        // does not rebuild either feed.
        viewPager.offscreenPageLimit = 2
        //默认选中广场
        requireView().findViewById<RelativeLayout>(R.id.rlSquare).isSelected = true
        requireView().findViewById<RelativeLayout>(R.id.rlFollow).isSelected = false
        // The adapter uses childFragmentManager, so the page fragments are nested in this
        // fragment's lifecycle.
        requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle).adapter =
            FragmentViewPagerAdapter(childFragmentManager, arrayList)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle).currentItem = 0

        requireView().findViewById<RelativeLayout>(R.id.rlSquare).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<RelativeLayout>(R.id.rlSquare).isSelected = true
                requireView().findViewById<RelativeLayout>(R.id.rlFollow).isSelected = false
                // Index 0 is the community page, matching the first entry added to the list.
                requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle).currentItem = 0
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.rlFollow).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<RelativeLayout>(R.id.rlSquare).isSelected = false
                requireView().findViewById<RelativeLayout>(R.id.rlFollow).isSelected = true
                // Index 1 is the follow page, the second entry in the list.
                requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle).currentItem = 1
            }
        })

        requireView().findViewById<ImageView>(R.id.ivPublish).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the publish screen using the fragment's context; this screen is not tied
                // to either page.
                startActivity(Intent(context,DynamicPublishActivity::class.java))
            }
        })

        // Page changes from swipes or setCurrentItem arrive here, so the headers match the page
        // even when no header was tapped.
        requireView().findViewById<NoScrollViewPager>(R.id.viewPagerCircle).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Any position other than 0 is treated as the follow tab; with two pages, only
            // position 1 reaches the else branch.
            override fun onPageSelected(position: Int) {
                if(position==0){
                    requireView().findViewById<RelativeLayout>(R.id.rlSquare).isSelected = true
                    requireView().findViewById<RelativeLayout>(R.id.rlFollow).isSelected = false
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.rlSquare).isSelected = false
                    requireView().findViewById<RelativeLayout>(R.id.rlFollow).isSelected = true
                }
            }

        })

    }

    /**
     * Left empty, so loading dialogs requested through the base class do nothing on this screen.
     */
    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
