package com.fenvolin.feelike.widget.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.fenvolin.feelike.R
import com.fenvolin.feelike.widget.NumShowView

/**
 * Bottom tab bar. Each tab is one inflated item layout (ids ivTabIcon, tvTabText, nsvTabNum) and
 * is selected while current, so selector icons and colours show the current tab.
 */
class SingleTabWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var layoutId = 0
    private val tabs = sortedMapOf<Int, View>()
    private var currentIndex = -1
    private var listener: OnTabChangedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setLayout(@LayoutRes layoutId: Int) {
        this.layoutId = layoutId
    }

    /**
     * Tabs are laid out in index order, whatever order they are added in.
     */
    fun addTab(@DrawableRes icon: Int, @StringRes text: Int, index: Int, @ColorRes textColor: Int) {
        val tab = LayoutInflater.from(context).inflate(layoutId, this, false)
        tab.findViewById<ImageView>(R.id.ivTabIcon).setImageResource(icon)
        tab.findViewById<TextView>(R.id.tvTabText).run {
            setText(text)
            setTextColor(ContextCompat.getColorStateList(context, textColor))
        }
        tab.setOnClickListener { setCurrentTab(index) }
        tabs[index] = tab
        (tab.layoutParams as LayoutParams).run {
            width = 0
            weight = 1f
        }
        addView(tab, tabs.headMap(index).size)
    }

    fun setOnTabChangedListener(listener: OnTabChangedListener) {
        this.listener = listener
    }

    /**
     * Tapping the current tab again changes nothing.
     */
    fun setCurrentTab(index: Int) {
        if (index == currentIndex || !tabs.containsKey(index)) return
        currentIndex = index
        tabs.forEach { (i, tab) -> tab.isSelected = i == index }
        listener?.onTabChanged(index)
    }

    fun updateShowNum(index: Int, num: Int) {
        tabs[index]?.findViewById<NumShowView>(R.id.nsvTabNum)?.setNum(num)
    }

    interface OnTabChangedListener {
        fun onTabChanged(index: Int)
    }
}
