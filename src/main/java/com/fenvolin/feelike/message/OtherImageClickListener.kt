/*
 * Tapping a HolderOtherImage row's image passes its current message to the adapter listener's
 * onMessageClick.
 */
package com.fenvolin.feelike.message

import android.view.View

class OtherImageClickListener(private var holder: ChatAdapter.HolderOtherImage) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.currentMsg?.run {
            holder.adapter.listener?.onMessageClick(this)
        }
    }
}
