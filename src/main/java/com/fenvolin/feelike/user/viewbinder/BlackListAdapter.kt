/*
 * Shows blacklisted users in a RecyclerView, one item_friend_apply_list row per entry. setData
 * replaces the list and refreshes every row; onBindViewHolder hands the entry at each position to
 * the holder's bind, which fills name, avatar, badges and a summary line. Tapping a row opens the
 * home screen of the user last bound to that holder.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.user.bean.BlackUserResult
import com.fenvolin.feelike.utils.NormalUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_friend_apply_list.*

class BlackListAdapter(val context: Context) : RecyclerView.Adapter<BlackListAdapter.FansHolder>() {

    // Null until setData is first called; getItemCount reports 0 meanwhile, so onBindViewHolder is
    // not reached while the list is missing.
    private var datas: List<BlackUserResult>? = null

    inner class FansHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Set by bind; the listener made once in init reads it at tap time, so a recycled holder
         * opens the user it now shows, and a tap before any bind does nothing.
         */
        private var currentData: BlackUserResult? = null

        init {
            containerView.setOnClickListener {
                currentData?.run {
                    UserHomeActivity.startAction(context, fuser._id)
                }
            }
        }

        public fun bind(data: BlackUserResult) {
            currentData = data
            // The remark name wins; the label falls back to nick_name only when the remark is
            // empty.
            tvUserName.text = data.fuser.friend_remark_name
            if (TextUtil.isEmpty(data.fuser.friend_remark_name)) {
                tvUserName.text = data.fuser.nick_name
            }
            ImageLoaderUtil.with().loadImage(context, ivUserAvatar, data.fuser.head_url + "_100")
            // The auth badge appears only when academic_accreditation and id_card_certification
            // are both 1; every other combination gets the no-auth badge.
            if (data.fuser.academic_accreditation == 1) {
                if (data.fuser.id_card_certification == 1) {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_auth)
                } else {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
                }
            } else {
                ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
            }
            if (data.fuser.life_license_certification == 1) {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_auth_life)
            } else {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_no_life_photo)
            }
            // Example: age 25, city set, school empty, education set gives "25岁 | city |
            // education". Each later part carries its own " | " prefix, so an age of 0 or below
            // leaves the line starting with the separator.
            var info = StringBuilder()
            if (data.fuser.age > 0) {
                info.append(data.fuser.age.toString() + "岁")
            }
            if (TextUtil.isNotEmpty(data.fuser.city)) {
                info.append(" | " + NormalUtil.getShowCity(data.fuser.province, data.fuser.city))
            }
            if (TextUtil.isNotEmpty(data.fuser.school)) {
                info.append(" | "+data.fuser.school+" "+data.fuser.education)
            } else if (TextUtil.isNotEmpty(data.fuser.education)) {
                info.append(" | "+data.fuser.education)
            }
            tvInfo.text = info.toString()
            // Every blacklist row hides the action view but keeps its layout space.
            tvAction.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_friend_apply_list, parent, false)
        return FansHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: FansHolder, position: Int) {
        datas?.also {
            holder.bind(it[position])
        } ?: throw NullPointerException()
    }

    // Stores the given list itself, not a copy, and redraws all rows with no diffing.
    public fun setData(datas: List<BlackUserResult>) {
        this.datas = datas
        notifyDataSetChanged()
    }
}
