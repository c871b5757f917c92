/*
 * Delete action in a message popup: a click closes the popup if one was given, then deletes the
 * message through the ImMessageManager singleton.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.mimeren.basemodule.widget.JPopupWindow
import com.netease.nimlib.sdk.msg.model.IMMessage

internal class DeleteMessageClickListener(/** 删除消息弹窗  */
                                          private val popupWindow: JPopupWindow?,
                                          /** 消息  */
                                          private val message: IMMessage) : View.OnClickListener {

    override fun onClick(v: View?) {
        popupWindow?.dismiss()
        ImMessageManager.getInstance().deleteMessage(message)
    }
}
