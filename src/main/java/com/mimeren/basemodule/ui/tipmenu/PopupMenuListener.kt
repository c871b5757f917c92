/*
 * Callback that receives the position of a clicked popup menu item.
 */
package com.mimeren.basemodule.ui.tipmenu

interface PopupMenuListener {
    fun onPopupMenuClick(position: Int)
}
