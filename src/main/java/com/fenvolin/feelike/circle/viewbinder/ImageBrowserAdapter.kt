/*
 * Pages through a list of images, building a new ImagePagerFragment for each position and giving
 * it that item's content as its uri. FragmentStatePagerAdapter may destroy pages that are off
 * screen, and BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.circle.ui.ImagePagerFragment

/**
 * One zoomable page per image of the browser.
 */
class ImageBrowserAdapter(
    val context: Context,
    private val images: List<CommonContentBean>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val fragment = ImagePagerFragment()
        fragment.setUri(images[position].content)
        return fragment
    }

    override fun getCount(): Int {
        return images.size
    }
}
