/*
 * Long-pressing a HolderOtherVoice row passes its current message and view to onMessageLongClick,
 * and always consumes the press.
 */
package com.fenvolin.feelike.message

import android.view.View

class OtherVoiceLongClickListener(private var holder: ChatAdapter.HolderOtherVoice) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        holder.currentMsg?.run {
            holder.adapter.listener?.onMessageLongClick(this, v)
        }
        return true
    }
}
