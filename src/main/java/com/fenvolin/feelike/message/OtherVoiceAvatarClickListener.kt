/*
 * Tapping the avatar in a HolderOtherVoice row passes the row's current message to the adapter
 * listener's onUserClick.
 */
package com.fenvolin.feelike.message

import android.view.View

class OtherVoiceAvatarClickListener(private var holder: ChatAdapter.HolderOtherVoice) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.currentMsg?.run {
            holder.adapter.listener?.onUserClick(this)
        }
    }
}
