/*
 * Lists friends in a RecyclerView and binds the fuser_friend user of each GetFriendListResult into
 * the friend-apply row layout. setData replaces the whole list and rebinds every row. Each
 * FriendHolder keeps the item it last bound, so the click listener set once in init opens the
 * right user even after the holder is recycled.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.user.bean.GetFriendListResult
import com.fenvolin.feelike.utils.NormalUtil

/**
 * My friends, one row each in the friend-apply row layout; a row opens that friend's home page.
 */
class FriendListAdapter(val context: Context) : RecyclerView.Adapter<FriendListAdapter.FriendHolder>() {

    /**
     * Null until the first setData call, and getItemCount reports 0 for null, so no rows are bound
     * before then.
     */
    private var datas: List<GetFriendListResult>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        return FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_friend_apply_list, parent, false))
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is 0 while datas is null, so
        // binding happens only after setData.
        holder.bind(datas!![position])
    }

    fun setData(datas: List<GetFriendListResult>) {
        this.datas = datas
        // A full refresh, since the new list may differ from the old one anywhere.
        notifyDataSetChanged()
    }

    inner class FriendHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

        private var currentData: GetFriendListResult? = null

        /**
         * The listener is attached once per holder and reads currentData when clicked, so it
         * follows whatever item was bound last.
         */
        init {
            containerView.setOnClickListener {
                currentData?.let {
                    UserHomeActivity.startAction(context, it.fuser_friend._id)
                }
            }
        }

        fun bind(data: GetFriendListResult) {
            currentData = data
            val user = data.fuser_friend
            // The remark name wins over the nickname.
            containerView.findViewById<TextView>(R.id.tvUserName).text =
                if (TextUtil.isEmpty(user.friend_remark_name)) user.nick_name else user.friend_remark_name
            ImageLoaderUtil.with().loadImage(context, containerView.findViewById<ImageView>(R.id.ivUserAvatar), user.head_url + "_100")
            // Same verification icons as the other user lists.
            containerView.findViewById<ImageView>(R.id.ivVerify).setBackgroundResource(
                if (user.academic_accreditation == 1 && user.id_card_certification == 1) R.mipmap.icon_invite_auth
                else R.mipmap.icon_invite_no_auth
            )
            containerView.findViewById<ImageView>(R.id.ivPhoto).setBackgroundResource(
                if (user.life_license_certification == 1) R.mipmap.icon_invite_auth_life
                else R.mipmap.icon_invite_no_life_photo
            )
            // Parts are joined with " | ". Example: age 25, a city, no school and an education
            // give the age with its suffix, then the city string from NormalUtil, then the
            // education.
            val info = StringBuilder()
            if (user.age > 0) {
                info.append(user.age.toString() + "岁")
            }
            if (TextUtil.isNotEmpty(user.city)) {
                info.append(" | " + NormalUtil.getShowCity(user.province, user.city))
            }
            // A non-empty school brings the education with it; the education is shown alone only
            // when there is no school.
            if (TextUtil.isNotEmpty(user.school)) {
                info.append(" | " + user.school + " " + user.education)
            } else if (TextUtil.isNotEmpty(user.education)) {
                info.append(" | " + user.education)
            }
            containerView.findViewById<TextView>(R.id.tvInfo).text = info.toString()
            // INVISIBLE rather than GONE keeps the button's space in the row.
            containerView.findViewById<TextView>(R.id.tvAction).visibility = View.INVISIBLE
            // Cleared on each bind so a recycled row shows no time.
            containerView.findViewById<TextView>(R.id.tvTime).text = ""
        }
    }
}
