/*
 * Shows followed users in a RecyclerView, one row per GetFollowResult, using the
 * item_friend_apply_list layout. setData replaces the whole list and redraws every row, and
 * onBindViewHolder passes each item to FollowHolder.bind, which fills in the name, avatar, badges,
 * info line, action label and follow-day count. Each holder keeps its last bound item in
 * currentData, so click listeners set once at creation open either the home page or the friend
 * application screen for the user in the row shown at click time.
 */
package com.fenvolin.feelike.user.viewbinder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.widget.CornerImageView
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.FriendApplyActivity
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.user.bean.GetFollowResult
import com.fenvolin.feelike.utils.NormalUtil

import kotlinx.android.extensions.LayoutContainer

class FollowListAdapter(val context: Context) : RecyclerView.Adapter<FollowListAdapter.FollowHolder>() {

    /**
     * Null until setData is first called, and getItemCount reports zero meanwhile, so
     * onBindViewHolder is not reached without a list.
     */
    private var datas: List<GetFollowResult>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowHolder {
        return FollowHolder(LayoutInflater.from(context).inflate(R.layout.item_friend_apply_list, parent, false))
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: FollowHolder, position: Int) {
        // The non-null assertion relies on getItemCount returning zero while datas is null.
        holder.bind(datas!![position])
    }


    /**
     * Stores the caller's list reference and refreshes all rows instead of computing item-level
     * changes.
     */
    fun setData(datas: List<GetFollowResult>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    inner class FollowHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Replaced on every bind, so a recycled row's listeners act on the item it currently
         * shows; before the first bind it is null and clicks do nothing.
         */
        var currentData: GetFollowResult? = null

        init {
            // Friends go to the home page and everyone else goes to the friend application screen,
            // which matches the label that bind chooses.
            containerView.findViewById<TextView>(R.id.tvAction).setOnClickListener {
                currentData?.let {
                    if (NormalUtil.isFriend(it.friend_status)) {
                        UserHomeActivity.startAction(context, it.fuser._id)
                    } else {
                        FriendApplyActivity.startAction(context, it.fuser._id)
                    }
                }
            }

            containerView.setOnClickListener {
                currentData?.let {
                    UserHomeActivity.startAction(context, it.fuser._id)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: GetFollowResult) {
            currentData = data
            containerView.findViewById<TextView>(R.id.tvUserName).text = data.fuser.friend_remark_name
            // The remark name is shown first, and the nickname replaces it when the remark is
            // empty.
            if (TextUtil.isEmpty(data.fuser.friend_remark_name)) {
                containerView.findViewById<TextView>(R.id.tvUserName).text = data.fuser.nick_name
            }
            // Requests the avatar by appending "_100" to head_url, so "a.jpg" becomes "a.jpg_100".
            ImageLoaderUtil.with().loadImage(context, containerView.findViewById<CornerImageView>(R.id.ivUserAvatar), data.fuser.head_url + "_100")

            // The verified badge needs both academic_accreditation and id_card_certification to
            // equal 1, and every other combination shows the unverified icon.
            if (data.fuser.academic_accreditation == 1) {
                if (data.fuser.id_card_certification == 1) {
                    containerView.findViewById<ImageView>(R.id.ivVerify).setBackgroundResource(R.mipmap.icon_invite_auth)
                } else {
                    containerView.findViewById<ImageView>(R.id.ivVerify).setBackgroundResource(R.mipmap.icon_invite_no_auth)
                }
            } else {
                containerView.findViewById<ImageView>(R.id.ivVerify).setBackgroundResource(R.mipmap.icon_invite_no_auth)
            }
            if (data.fuser.life_license_certification == 1) {
                containerView.findViewById<ImageView>(R.id.ivPhoto).setBackgroundResource(R.mipmap.icon_invite_auth_life)
            } else {
                containerView.findViewById<ImageView>(R.id.ivPhoto).setBackgroundResource(R.mipmap.icon_invite_no_life_photo)
            }

            // For example, age 25 with a city, school and education gives "25岁 | city | school
            // education"; with age 0 or below, the text starts with " | ".
            val stringBuffer = StringBuilder()
            if (data.fuser.age > 0) {
                stringBuffer.append(data.fuser.age.toString() + "岁")
            }

            if (TextUtil.isNotEmpty(data.fuser.city)) {
                stringBuffer.append(" | " + NormalUtil.getShowCity(data.fuser.province, data.fuser.city))
            }

            if (TextUtil.isNotEmpty(data.fuser.school)) {
                stringBuffer.append(" | " + data.fuser.school + " " + data.fuser.education)
            } else {
                if (TextUtil.isNotEmpty(data.fuser.education)) {
                    stringBuffer.append(" | " + data.fuser.education)
                }
            }

            containerView.findViewById<TextView>(R.id.tvInfo).text = stringBuffer.toString()


            if (NormalUtil.isFriend(data.friend_status)) {
                containerView.findViewById<TextView>(R.id.tvAction).text = "查看详情 >"
            } else {
                containerView.findViewById<TextView>(R.id.tvAction).text = "申请好友 >"
            }


            // A value of zero still shows "关注 0 天", while a negative value hides the time view for
            // that row.
            if (data.followDay >= 0) {
                containerView.findViewById<TextView>(R.id.tvTime).text = "关注 ${data.followDay} 天"
                containerView.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            } else {
                containerView.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            }
        }
    }
}
