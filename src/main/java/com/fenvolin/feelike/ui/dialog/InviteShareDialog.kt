/*
 * Shows a full-width bottom dialog with three invite actions: share to circle, share to friend and
 * save to photo. onViewCreated places the window at the bottom, stretches it to the screen width
 * and wires each option. Each option closes the dialog and then calls the optional listener, which
 * receives no data from the dialog. onStart applies the width again.
 */
package com.fenvolin.feelike.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.widget.IconTextItem

class InviteShareDialog : DialogFragment() {

    private var userInfo: UserInfoDetailBean? = null
    /**
     * Optional; with no listener set, tapping an option only closes the dialog.
     */
    private var listenerShare: OnShareClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_invite_share, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        // Uses the same window placement as the dynamic dialog: bottom-left gravity, zero offsets
        // and full window width, written back through setAttributes.
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        window?.attributes?.apply {
            x = 0
            y = 0
            width = DensityUtil.getWindowWidth(context)
            window.attributes = this
        }

        requireView().findViewById<TextView>(R.id.tvCancel2)
            .setOnClickListener { dismiss() }

        requireView().findViewById<IconTextItem>(R.id.iconTwoShareCircle)
            .setOnClickListener {
                // Dismiss is requested before the callback runs, so the listener is called with
                // the dialog already closing.
                dismiss()
                listenerShare?.shareToCircle()
            }

        requireView().findViewById<IconTextItem>(R.id.iconTwoShareFriend)
            .setOnClickListener {
                dismiss()
                listenerShare?.shareToFriend()
            }

        requireView().findViewById<IconTextItem>(R.id.iconSave)
            .setOnClickListener {
                dismiss()
                listenerShare?.saveToPhoto()
            }

    }

    override fun onStart() {
        super.onStart()
        // Reapplies the full width after the dialog starts and keeps the current height from the
        // window attributes.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(
                DensityUtil.getWindowWidth(context),
                dialog!!.window!!.attributes.height
            )
        }
    }

    /**
     * Must be set before the user taps an option; a later call only affects later taps.
     */
    fun setOnShareClickListener(listener: OnShareClickListener) {
        listenerShare = listener
    }

    interface OnShareClickListener {

        fun shareToCircle()

        fun shareToFriend()

        fun saveToPhoto()

    }
}
