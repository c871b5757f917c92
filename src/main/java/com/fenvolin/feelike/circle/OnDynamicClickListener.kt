/*
 * Receives the click events of a post item, each handing over the post bean, a user id, or a photo
 * list with the tapped position.
 */
package com.fenvolin.feelike.circle

import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean

interface OnDynamicClickListener {
    fun onCommentClick(bean: SimpleDynamicBean)
    fun onMoreClick(bean: SimpleDynamicBean)
    fun onItemClick(bean: SimpleDynamicBean)
    fun onGoUserDetail(userId : Int)
    fun onPhotoClick(position : Int, data : List<CommonContentBean>)
    fun onGoPublishUser(bean: SimpleDynamicBean)
}
