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
}
