package com.fenvolin.feelike.message

import android.text.style.ClickableSpan
import android.view.View

import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * The link line of a system message; a tap hands its attachment to onSystemMsgClick.
 */
class SystemMsgLinkSpan(private val holder: ChatAdapter.HolderSystemMsg, private val message: IMMessage) : ClickableSpan() {
    override fun onClick(widget: View) {
        (message.attachment as? CustomAttachment)?.let {
            holder.adapter.listener?.onSystemMsgClick(it)
        }
    }
}
