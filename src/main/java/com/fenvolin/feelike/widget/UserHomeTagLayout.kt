/*
 * Builds one horizontal row of tag TextViews from a list and stops once the estimated row width
 * reaches the parent's measured width. setData clears the row and adds tags one at a time, adding
 * each tag's estimated width to currentWidth. When the row fills up, a child is relabelled as a
 * marker: "···" in normal status, or the edit label in edit status. Clicks on the "···" marker are
 * passed to the listener set through setOnMoreClickListener. setData reads the parent's measured
 * width, so the parent must be measured before setData is called.
 */
package com.fenvolin.feelike.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.log.Logs
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean

class UserHomeTagLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_EDIT = 1
    }

    private var currentWidth: Int = 0
    /**
     * This is evaluated once, on first access, so later changes to the parent's width are not
     * picked up. The parent must be a ViewGroup or the cast throws.
     */
    private val parentWidth    by lazy { (parent as ViewGroup).measuredWidth }
    private var complete = false
    private var listener: UserHomeTagLayout.OnMoreClickListener? = null

    fun setData(tags: List<CommonContentBean>) {
        removeAllViews()
        status = STATUS_NORMAL
        complete = false
        currentWidth = 0
        var index = 0
        // Adds tags until the row is full or all tags are shown
        while (!complete && index < tags.size) {
            val tag = tags[index]
            val textView = TextView(context)
            textView.textSize = 12f
            textView.setTextColor(context.resources.getColor(R.color.white))
            textView.setPadding(6.getDp(), 0, 6.getDp(), 0)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.setBackgroundResource(R.drawable.bg_text_tag)
            textView.setSingleLine()
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 22.getDp())
            layoutParams.rightMargin = 6.getDp()
            addView(textView, layoutParams)
            textView.text = tag.value
            // The estimate is the text width plus a fixed 25dp per tag. For example, text
            // measuring 80px at density 2 adds 80 + 50 = 130px.
            currentWidth += textView.paint.measureText(tag.value).toInt() + 25.getDp()
            Logs.d("Jliu", "${currentWidth}, parent : $parentWidth")
            when {
                // On overflow the new tag is removed and the previous child becomes the marker. If
                // the first tag already overflows, no child is left, and only the normal branch
                // guards against that.
                currentWidth > parentWidth -> {
                    complete = true
                    removeView(textView)
                    if (status == STATUS_EDIT) {
                        val child = getChildAt(childCount - 1)
                        (child as TextView).text = "修改 >"
                        child.setTextColor(context.resources.getColor(R.color.a_text_color_primary))
                    } else {
                        getChildAt(childCount - 1)?.let {
                            val more = it as TextView
                            more.text = "···"
                            more.setTextColor(context.resources.getColor(R.color.white))
                        }
                    }
                }
                // On an exact fit the new tag itself is kept and becomes the marker, so its own
                // text is replaced.
                currentWidth == parentWidth -> {
                    complete = true
                    if (status == STATUS_EDIT) {
                        textView.text = "修改 >"
                        textView.setTextColor(context.resources.getColor(R.color.a_text_color_primary))
                    } else {
                        textView.text = "···"
                        textView.setTextColor(context.resources.getColor(R.color.white))
                    }
                }
                else -> Unit
            }
            index++
            if (index >= tags.size) {
                complete = true
            }
            textView.setOnClickListener(TagClickListener(textView, this))
        }
    }

    fun setOnMoreClickListener(listener: UserHomeTagLayout.OnMoreClickListener) {
        this.listener = listener
    }

    private var status = STATUS_NORMAL

    private fun getTagWidth() {

    }

    fun interface OnMoreClickListener {
        fun onClick()
    }

    private class TagClickListener(private val view: TextView, private val parent: UserHomeTagLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Taps on the edit label are ignored here.
            if (view.text == "修改 >") {
                return
            }
            if (view.text == "···") {
                parent.listener?.onClick()
            }
        }

    }
}
