/*
 * Passes a non-null current message to the adapter listener's onUserClick; otherwise nothing
 * happens.
 */
package com.fenvolin.feelike.message

import android.view.View

class MyImageUserClickListener(private var holder: ChatAdapter.HolderMyImage) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.currentMsg?.run {
            holder.adapter.listener?.onUserClick(this)

        }
    }
}
