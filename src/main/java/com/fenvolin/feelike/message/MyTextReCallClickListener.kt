/*
 * Forwards holder.currentMsg, even when it is null, to the adapter listener's onReCallClick.
 */
package com.fenvolin.feelike.message

import android.view.View

class MyTextReCallClickListener(private var holder: ChatAdapter.HolderMyText) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.listener?.onReCallClick(holder.currentMsg)

    }
}
