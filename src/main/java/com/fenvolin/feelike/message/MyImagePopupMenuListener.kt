/*
 * Handles the popup menu on the user's own image messages: item 0 asks to confirm deletion, item 1
 * asks to confirm a recall, and other positions are ignored. Neither dialog closes on an outside
 * touch, and only the positive button calls ImMessageManager.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.fenvolin.feelike.ui.dialog.NormalDialog

class MyImagePopupMenuListener(private var holder: ChatAdapter.HolderMyImage) : PopupMenuListener {
    override fun onPopupMenuClick(position: Int) {
        when (position) {
            0 -> NormalDialog.Builder(holder.context).message("确定删除该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    // holder.currentMsg is read when the button is pressed, not when the menu
                    // opened, so a rebound holder passes its newer message.
                    ImMessageManager.getInstance().deleteMessage(holder.currentMsg)
                }).create().show()

            1-> NormalDialog.Builder(holder.context).message("确定撤回该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    ImMessageManager.getInstance().sendRecallMessage(holder.currentMsg)
                }).create().show()
        }
    }
}
