package com.fenvolin.feelike.message

import android.view.View

class MyImageErrorClickListener(private var holder: ChatAdapter.HolderMyImage) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Resends the bound image; nothing happens without a message or a listener.
        holder.currentMsg?.run {
            holder.adapter.listener?.onResendClick(this)
        }
    }
}
