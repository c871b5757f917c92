/*
 * Click handler that passes currentMsg to listener.onUserToClick; if listener is null, a tap does
 * nothing.
 */
package com.fenvolin.feelike.message

import android.view.View
import android.widget.TextView

import com.netease.nimlib.sdk.msg.model.IMMessage

class ErrorMsgClickListener(
    private val ext: Map<*, *>,
    private val textView: TextView,
    private val listener: ChatMsgProcessListener?,
    private val currentMsg: IMMessage
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener?.onUserToClick(currentMsg)
    }
}
