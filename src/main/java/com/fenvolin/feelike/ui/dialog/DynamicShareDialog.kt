/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers four actions on one
 * dynamic item: share to circle, share to friend, filter and report. The caller sets the bean, the
 * listener and, if wanted, the flag before the view is created. Each action button forwards the
 * stored bean to the listener. When the flag is set, onViewCreated shows three blank spacer views
 * and hides the divider and the "other" row.
 */
package com.fenvolin.feelike.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.widget.IconTextItem

class DynamicShareDialog : DialogFragment() {

    private var dynamicBean: SimpleDynamicBean? = null
    private var listenerMore: OnMoreClickListener? = null
    /**
     * Read only in onViewCreated, so setOtherFlag has no effect once the view already exists.
     */
    private var otherGone = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_dynamic_more, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called in onCreate, before the dialog is built, so the no-title style and the
        // BottomDialog theme apply to it.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        // Bottom-left gravity with zero x and y offsets puts the window flush with the bottom
        // edge; DensityUtil supplies the full window width.
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        window?.attributes?.apply {
            x = 0
            y = 0
            width = DensityUtil.getWindowWidth(context)
            // Writing the edited object back through setAttributes is what makes the window use
            // the new offsets and width.
            window.attributes = this
        }
        requireView().findViewById<TextView>(R.id.tvCancel)
            .setOnClickListener { dismiss() }
        requireView().findViewById<IconTextItem>(R.id.iconOneShareCircle)
            .setOnClickListener {
                // If either the bean or the listener is unset, the tap does nothing; none of these
                // four actions dismisses the dialog, so it stays open after a tap.
                dynamicBean?.let { bean ->
                    listenerMore?.shareToCircle(bean)
                }
            }

        requireView().findViewById<IconTextItem>(R.id.iconOneShareFriend)
            .setOnClickListener {
                dynamicBean?.let { bean ->
                    listenerMore?.shareToFriend(bean)
                }
            }

        requireView().findViewById<IconTextItem>(R.id.iconFilter)
            .setOnClickListener {
                dynamicBean?.let { bean ->
                    listenerMore?.filterClick(bean)
                }
            }

        requireView().findViewById<IconTextItem>(R.id.iconReport)
            .setOnClickListener {
                dynamicBean?.let { bean ->
                    listenerMore?.reportClick(bean)
                }
            }

        // Turns the blank spacers on first, then hides the divider and the "other" row, so the
        // remaining layout is padded out.
        if (otherGone) {
            requireView().findViewById<View>(R.id.v_blank_1)
                .isVisible = true
            requireView().findViewById<View>(R.id.v_blank_2)
                .isVisible = true
            requireView().findViewById<View>(R.id.v_blank_3)
                .isVisible = true
            setOtherGone()
        }
    }

    /**
     * Uses requireView, so calling it before the view exists or after it is destroyed throws
     * IllegalStateException.
     */
    fun setOtherGone() {
        requireView().findViewById<View>(R.id.v_line)
            .isVisible = false
        requireView().findViewById<LinearLayout>(R.id.ll_other)
            .isVisible = false
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the full window width once the dialog starts and keeps whatever height the
        // window attributes already hold.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(
                DensityUtil.getWindowWidth(context),
                dialog!!.window!!.attributes.height
            )
        }
    }

    fun setOnMoreClickListener(listener: OnMoreClickListener) {
        this.listenerMore = listener
    }

    fun setDynamicBean(bean: SimpleDynamicBean) {
        this.dynamicBean = bean
    }

    /**
     * Must be called before the dialog is shown, because the flag is read only when the view is
     * created.
     */
    fun setOtherFlag() {
        this.otherGone = true
    }

    interface OnMoreClickListener {

        fun shareToCircle(bean: SimpleDynamicBean)

        fun shareToFriend(bean: SimpleDynamicBean)

        fun filterClick(bean: SimpleDynamicBean)

        fun reportClick(bean: SimpleDynamicBean)

    }

}
