/*
 * Long-pressing a HolderSystemMsg row passes its current message and view to onMessageLongClick,
 * and always consumes the press.
 */
package com.fenvolin.feelike.message

import android.view.View

class SystemMsgLongClickListener(private var holder: ChatAdapter.HolderSystemMsg) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        holder.currentMsg?.run {
            holder.adapter.listener?.onMessageLongClick(this, v)
        }
        return true
    }
}
