/*
 * Passes a non-null current message to the adapter listener's onResendClick; otherwise nothing
 * happens.
 */
package com.fenvolin.feelike.message

import android.view.View

class MyVoiceResendClickListener(private var holder: ChatAdapter.HolderMyVoice) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.currentMsg?.run {
            holder.adapter.listener?.onResendClick(this)
        }
    }
}
