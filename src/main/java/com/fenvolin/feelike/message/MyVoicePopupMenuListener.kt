/*
 * Handles the popup menu on the user's own voice messages: item 0 asks to confirm deletion, item 1
 * asks to confirm a recall, and other positions are ignored. Neither dialog closes on an outside
 * touch, and only the positive button calls ImMessageManager.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.fenvolin.feelike.ui.dialog.NormalDialog

class MyVoicePopupMenuListener(private var holder: ChatAdapter.HolderMyVoice) : PopupMenuListener {
    override fun onPopupMenuClick(position: Int) {
        when (position) {
            0 -> NormalDialog.Builder(holder.context).message("确定删除该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    // holder.currentMsg is read at confirmation time, so whatever message the
                    // holder shows then is the one deleted.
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
