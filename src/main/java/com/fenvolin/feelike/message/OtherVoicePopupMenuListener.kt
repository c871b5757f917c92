/*
 * Handles the popup menu on another user's voice messages. Only item 0 acts: it shows a
 * confirmation dialog that an outside touch cannot dismiss. The dialog's positive button deletes
 * holder.currentMsg through ImMessageManager, and every other position is ignored.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.fenvolin.feelike.ui.dialog.NormalDialog

class OtherVoicePopupMenuListener(private var holder: ChatAdapter.HolderOtherVoice) : PopupMenuListener {
    override fun onPopupMenuClick(position: Int) {
        when (position) {
            0 -> NormalDialog.Builder(holder.context).message("确定删除该条消息？").isCancelableOnTouchOutside(false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener(View.OnClickListener {
                    ImMessageManager.getInstance().deleteMessage(holder.currentMsg)
                }).create().show()

        }
    }
}
