/*
 * Backs a RecyclerView of visitor records built from GetGuestResult.GuestBean entries, inflating
 * item_guest_list rows and filling them in FriendHolder.bind. setData swaps in the list and
 * redraws all rows; until then the count is 0 and no bind happens. Bind keeps only the entry's
 * user in currentData. The row click listener, set once in init, reads that value to open
 * UserHomeActivity for whoever the row currently shows.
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
import com.fenvolin.feelike.user.bean.GetGuestResult
import com.fenvolin.feelike.user.bean.UserSimpleBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.utils.TimeUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_guest_list.*

class ISeeGuestListAdapter(val context: Context) : RecyclerView.Adapter<ISeeGuestListAdapter.FriendHolder>() {

    private var datas: List<GetGuestResult.GuestBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_guest_list, parent,
            false
        )
        return FriendHolder(view)
    }

    override fun getItemCount(): Int {
        return if(datas != null) datas!!.size else 0
    }

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        val datas = datas ?: throw NullPointerException()
        holder.bind(datas[position])
    }

    // Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound.
    fun setData(data: List<GetGuestResult.GuestBean>) {
        this.datas = data
        notifyDataSetChanged()
    }

    inner class FriendHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Holds only the visitor's user; the click handler needs nothing from the entry except
         * that user's _id.
         */
        private var currentData: UserSimpleBean? = null
        init {
            containerView.setOnClickListener {
                currentData?.let { UserHomeActivity.startAction(context, it._id) }
            }
        }

        fun bind(data: GetGuestResult.GuestBean) {
            currentData = data.user
            val fuser = data.user
            tvUserName.setText(fuser.friend_remark_name)
            if (TextUtil.isEmpty(fuser.friend_remark_name)) {
                tvUserName.setText(fuser.nick_name)
            }
            ImageLoaderUtil.with().loadImage(
                context,
                ivUserAvatar,
                fuser.head_url + "_100"
            )

            // Unlike the apply list, these badges are never hidden. ivVerify gets the auth icon
            // only when both academic_accreditation and id_card_certification are 1, and the
            // no-auth icon in every other case.
            if (fuser.academic_accreditation == 1) {
                if (fuser.id_card_certification == 1) {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_auth)
                } else {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
                }
            } else {
                ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
            }

            // ivPhoto likewise swaps between the life-photo icon and the no-photo icon, depending
            // on whether life_license_certification == 1.
            if (fuser.life_license_certification == 1) {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_auth_life)
            } else {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_no_life_photo)
            }

            // Builds the same info line as the apply list. For example, age 30 with a school and
            // education but an empty city gives '30岁 | school education'.
            val sb = StringBuilder()
            if (fuser.age > 0) {
                sb.append(fuser.age.toString() + "岁")
            }
            if (TextUtil.isNotEmpty(fuser.city)) {
                sb.append(" | " + NormalUtil.getShowCity(fuser.province, fuser.city))
            }
            if (TextUtil.isNotEmpty(fuser.school)) {
                sb.append(" | " + fuser.school + " " + fuser.education)
            } else {
                if (TextUtil.isNotEmpty(fuser.education)) {
                    sb.append(" | " + fuser.education)
                }
            }
            tvInfo.text = sb.toString()
            tvTime.text = TimeUtil.getDynamicShowTime(data.last_update_time)
            // Shows the visit count followed by the 次 suffix, so 3 gives '3次'.
            tvTimes.text = data.visit_count.toString() + "次"
        }
    }
}
