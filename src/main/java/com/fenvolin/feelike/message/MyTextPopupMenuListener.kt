/*
 * Handles the popup menu on the user's own text messages: 0 confirms and deletes, 1 copies the
 * text, and every other position confirms a recall. Both delete and recall read holder.currentMsg
 * when the positive button is pressed.
 */
package com.fenvolin.feelike.message

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.fenvolin.feelike.ui.dialog.NormalDialog

class MyTextPopupMenuListener(private var holder: ChatAdapter.HolderMyText) : PopupMenuListener {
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
                // Replaces the system clipboard's primary clip with the message content;
                // currentMsg must be non-null here, or the !! throws.
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        "Label",
                        holder.currentMsg!!.content
                    )
                )
            }
            else-> NormalDialog.Builder(holder.context).message("确定撤回该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    // Reached for position 2 and also for any value other than 0 and 1, including
                    // negative ones.
                    ImMessageManager.getInstance().sendRecallMessage(holder.currentMsg)
                }).create().show()
        }
    }
}
