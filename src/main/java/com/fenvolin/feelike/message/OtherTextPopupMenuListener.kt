/*
 * Handles the popup menu on another user's text messages: item 0 confirms and deletes through
 * ImMessageManager, item 1 copies the text, and other positions are ignored.
 */
package com.fenvolin.feelike.message

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.fenvolin.feelike.ui.dialog.NormalDialog

class OtherTextPopupMenuListener(private var holder: ChatAdapter.HolderOtherText) : PopupMenuListener {
    override fun onPopupMenuClick(position: Int) {
        when (position) {
            0 -> NormalDialog.Builder(holder.context).message("确定删除该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    ImMessageManager.getInstance().deleteMessage(holder.currentMsg)
                }).create().show()

            1 -> {
                val clipboardManager: ClipboardManager =
                    holder.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Overwrites the system clipboard's primary clip with the message content; a null
                // currentMsg makes the !! throw instead of copying.
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        "Label",
                        holder.currentMsg!!.content
                    )
                )
            }
        }
    }
}
