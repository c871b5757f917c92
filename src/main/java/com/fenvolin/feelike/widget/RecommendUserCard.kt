/*
 * Renders a recommended user's card: name, an info block with distance, city, age, constellation,
 * height and school, a large and a small avatar, a row of tag chips, an auth badge and a like
 * icon. setInfo stores the bean and refreshView rebuilds everything from it, so each call redraws
 * the whole card. The like state comes first from NormalDataManager's recorded follow and
 * otherwise from the bean's follow_id. Clicks go to caller lambdas, and the card click receives
 * the stored bean.
 */
package com.fenvolin.feelike.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.manager.LocationManager
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import kotlinx.android.synthetic.main.view_recommend_card.view.*
import java.math.BigDecimal
import java.math.RoundingMode

class RecommendUserCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setInfo; until then refreshView does nothing and the card click passes null.
     */
    private var userInfo : UserInfoDetailBean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_recommend_card, this)
    }

    fun setUserName(name : CharSequence?) {
        tvName.text = name
    }

    fun setInfo(userInfo : UserInfoDetailBean) {
        this.userInfo = userInfo
        refreshView()
    }

    fun setIsLike(isLike : Boolean) {
        if(isLike) {
            ivLike.setImageResource(R.mipmap.icon_find_have_follow)
        } else {
            ivLike.setImageResource(R.mipmap.icon_find_like)
        }
    }

    private fun refreshView() {
        userInfo?.run {
            // A non-empty friend remark name takes precedence over the nickname.
            setUserName(if(friend_remark_name.isNullOrEmpty()) nick_name else friend_remark_name)
            val builder = StringBuilder()
            var isDistance = false
            // Both coordinates at exactly 0.0 count as unknown, so no distance is written.
            if (last_update_dimension != 0.0 || last_update_longitude != 0.0) {
                // 距离
                if (LocationManager.getInstance().currentLocation != null) {
                    val curLatLng = LatLng(
                        LocationManager.getInstance().currentLocation.latitude,
                        LocationManager.getInstance().currentLocation.longitude
                    )
                    val targetLatLng = LatLng(last_update_dimension, last_update_longitude)
                    val distance = DistanceUtil.getDistance(curLatLng, targetLatLng)
                    // Under 1000 metres the value is rounded to whole metres, so 437.6 gives
                    // "438.0 m", and a distance of 0 adds nothing. From 1000 up it is divided by
                    // 1000 and rounded to one decimal, so 2345 gives "2.3 km".
                    if(distance < 1000) {
                        if(distance > 0) {
                            builder.append("${BigDecimal(distance).setScale(0, RoundingMode.HALF_UP).toDouble()} m")
                            builder.append(", ")
                            isDistance = true
                        }
                    } else {
                        builder.append("${BigDecimal(distance/1000F).setScale(1, RoundingMode.HALF_UP).toDouble()} km")
                        builder.append(", ")
                        isDistance = true
                    }
                }
            }
            // The first line ends with a newline whenever a city or a distance was written, so the
            // age line starts on its own line.
            if(TextUtil.isNotEmpty(city)) {
                builder.append("$city")
                builder.append("\n")
            } else if(isDistance) {
                builder.append("\n")
            }
            if(height > 0) {
                builder.append("${age}岁 / $constellation / $height cm")
            } else {
                builder.append("${age}岁 / $constellation ")
            }
            if(isEducationIdentify) {
                builder.append("\n$school $education")
            }
            // Enlarges the text before the unit to 45 px. The span runs from the start up to "km",
            // or failing that up to the first "m", and only when that index falls between 1 and
            // 14.
            val stringBuilder = SpannableStringBuilder(builder.toString())
            val index = builder.indexOf("km")
            if(index > 0 && index < 15) {
                stringBuilder.setSpan(AbsoluteSizeSpan(45),0,index,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val m = builder.indexOf("m")
                if(m > 0 && m < 15) {
                    stringBuilder.setSpan(AbsoluteSizeSpan(45),0,m,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            tvInfo.text = stringBuilder
            // The last album photo with is_certified equal to 1 replaces head_url as the source
            // for the big image.
            var avatarUrl = head_url
            if(album != null) {
                for (photo in album) {
                    if(photo.is_certified == 1) {   // 头像
                        avatarUrl = photo.content
                    }
                }
            }
            // When recommend_open is 1, the big image goes through ImageLoaderUtil with
            // bg_user_default passed twice. Otherwise Glide loads it directly.
            if(recommend_open == 1) {
                ImageLoaderUtil.with().loadImageTransformBlurTrans(context,ivUserAvatarBig,
                    avatarUrl,R.mipmap.bg_user_default,R.mipmap.bg_user_default)
            } else {
                Glide.with(context).load(avatarUrl).into(ivUserAvatarBig)
            }
            // The small avatar always uses head_url with "_100" appended and ignores the album
            // photo.
            Glide.with(context).load(head_url + "_100").into(ivUserAvatar)
            // Old chips are cleared first because refreshView can run again for another bean.
            layoutTag.removeAllViews()
            if(labels != null && labels.size > 0 ){
                for (label in labels) {
                    val request = label.value
                    val tvTag = LayoutInflater.from(context).inflate(
                        R.layout.tv_user_tag,
                        layoutTag, false
                    ) as TextView
                    tvTag.text = request
                    val height = 22.getDp()
                    val layoutParams = FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        height
                    )
                    layoutParams.setMargins(5.getDp(), 0, 0, 10.getDp())
                    layoutTag.addView(tvTag, layoutParams)
                }
                val layoutParams = layoutTag.layoutParams
                // The tag area gets a fixed height: 54dp for more than three tags, 27dp for one to
                // three, and 0 when there are none.
                if (labels!!.size > 3) {
                    layoutParams.height = DensityUtil.dp2px(54f)
                } else {
                    layoutParams.height = DensityUtil.dp2px(27f)
                }
                layoutTag.layoutParams = layoutParams
            } else {
                val layoutParams = layoutTag.layoutParams
                layoutParams.height = 0
                layoutTag.layoutParams = layoutParams
            }

            // The auth badge needs both ID card and education identification; either one missing
            // shows ic_no_auth.
            if(isIdCardIndetify && isEducationIdentify)
                iv_auth.setBackgroundResource(R.mipmap.ic_auth)
            else
                iv_auth.setBackgroundResource(R.mipmap.ic_no_auth)

            // A follow recorded in NormalDataManager wins over the bean's follow_id. This branch
            // leaves ivLike's visibility as it was.
            if(NormalDataManager.getInstance().isHaveRecordFollow(_id)){
                setIsLike(NormalDataManager.getInstance().isFollowUser(_id))
            }else{
                // On the user's own card the like icon is hidden. For anyone else, a positive
                // follow_id shows it as followed.
                if(UserInfoManager.getInstance().myInfo._id != _id) {
                    ivLike.visibility = View.VISIBLE
                    if(follow_id > 0) {
                        setIsLike(true)
                    } else {
                        setIsLike(false)
                    }
                } else {
                    ivLike.visibility = View.GONE
                }
            }



        }

    }

    /**
     * Only taps on the like icon trigger the block, and the block receives no user.
     */
    fun setOnUserLikeClickListener(block: () -> Unit) {
        ivLike.setOnClickListener { block() }
    }

    fun setOnUserClickListener(block: (UserInfoDetailBean?) -> Unit) {
        setOnClickListener { block.invoke(userInfo) }
    }

}
