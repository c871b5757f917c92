package com.fenvolin.feelike.listener

/**
 * 用户点击监听
 */
interface OnUserClickListener {
    /**
     * Only the user id is passed, not the user object.
     */
    fun onUserClick(userId: Int)
}
