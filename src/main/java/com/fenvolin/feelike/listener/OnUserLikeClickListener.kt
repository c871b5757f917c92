package com.fenvolin.feelike.listener

import com.fenvolin.feelike.user.bean.UserInfoDetailBean

/**
 * 用户爱意按钮点击监听
 */
interface OnUserLikeClickListener {
    /**
     * Receives the full user detail together with the like flag for the click.
     */
    fun onClick(user: UserInfoDetailBean, isLike: Boolean);

    /**
     * The card's like button: it likes a user not yet followed (follow_id 0) and unlikes one
     * already followed.
     */
    fun onLikeClick(user: UserInfoDetailBean) = onClick(user, user.follow_id == 0)
}
