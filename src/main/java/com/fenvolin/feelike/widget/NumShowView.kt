/*
 * Styles a TextView as a round count badge in init, then drives its text and visibility from
 * setNum.
 */
package com.fenvolin.feelike.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Unread badge: a red dot with the count in it. It is hidden at 0 and shows "99+" above 99.
 */
class NumShowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 10f
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        // A 16dp minimum in both directions with an 8dp corner radius makes a circle for one digit
        // and a wider pill for "99+".
        minWidth = (16 * resources.displayMetrics.density).toInt()
        minHeight = minWidth
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#F5483B"))
            cornerRadius = 8 * resources.displayMetrics.density
        }
        // Starts hidden until a count is set.
        setNum(0)
    }

    fun setNum(num: Int) {
        // For example 120 shows "99+"; zero and negative counts hide the view.
        text = if (num > 99) "99+" else num.toString()
        visibility = if (num > 0) View.VISIBLE else View.GONE
    }
}
