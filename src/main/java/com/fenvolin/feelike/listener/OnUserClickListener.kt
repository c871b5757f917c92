package com.fenvolin.feelike.listener

import com.fenvolin.feelike.user.bean.UserInfoDetailBean

/**
 * 用户点击监听
 */
interface OnUserClickListener {
    /**
     * Only the user id is passed, not the user object.
     */
    fun onUserClick(userId: Int)

    /**
     * For a card that reports its user; a card without one reports nothing.
     */
    fun onUserClick(user: UserInfoDetailBean?) {
        user?.let { onUserClick(it._id) }
    }
}
