/*
 * Passes a tap on the image row to the adapter's listener with the holder's current message; with
 * no message or no listener, nothing happens.
 */
package com.fenvolin.feelike.message

import android.view.View

class MyImageClickListener(private var holder: ChatAdapter.HolderMyImage) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.currentMsg?.run {
            holder.adapter.listener?.onMessageClick(this)
        }
    }
}
