/*
 * Shows a list of visitor entries. Each row shows a user's display name, avatar, two certification
 * badges, a line of age, city and school, a relative time and a visit count, and tapping the row
 * opens that user's home page. setData swaps in a new list and redraws every row. Each holder
 * keeps the user it last bound, so its one click listener, attached at creation, always acts on
 * the row currently on screen even after the holder is recycled.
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

class SeeMeGuestListAdapter(val context: Context) : RecyclerView.Adapter<SeeMeGuestListAdapter.FriendHolder>() {

    // Null until setData is first called. getItemCount then reports 0, so onBindViewHolder, which
    // force-unwraps this list, is never reached while it is null.
    private var datas: List<GetGuestResult.GuestBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_guest_list, parent, false)
        return FriendHolder(v)
    }

    override fun getItemCount(): Int {
        return if (datas != null) datas!!.size else 0
    }

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        holder.bind(datas!![position])
    }

    // Keeps the caller's list reference rather than a copy. notifyDataSetChanged rebinds every
    // visible row, with no per-item change animation.
    fun setData(data: List<GetGuestResult.GuestBean>) {
        this.datas = data
        notifyDataSetChanged()
    }

    inner class FriendHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Replaced on each bind, so the listener set up in init opens the user now shown by this
         * recycled holder. Before the first bind it is null and a tap does nothing.
         */
        private var currentData: UserSimpleBean? = null

        init {
            containerView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        currentData?.run {
                            UserHomeActivity.startAction(context, _id)
                        }
                    }
                })
        }

        fun bind(data: GetGuestResult.GuestBean) {
            currentData = data.user
            // The remark name is tried first. When it is empty, the nickname written on the next
            // step replaces it.
            tvUserName.setText(data.user.friend_remark_name)
            if (TextUtil.isEmpty(data.user.friend_remark_name)) {
                tvUserName.setText(data.user.nick_name)
            }

            ImageLoaderUtil.with().loadImage(context, ivUserAvatar, data.user.head_url + "_100")
            // The verified icon appears only when academic_accreditation and id_card_certification
            // both equal 1. Any other combination, such as 1 and 0, falls to the unverified icon.
            if (data.user.academic_accreditation == 1) {
                if (data.user.id_card_certification == 1) {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_auth)
                } else {
                    ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
                }
            } else {
                ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
            }

            if (data.user.life_license_certification == 1) {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_auth_life)
            } else {
                ivPhoto.setBackgroundResource(R.mipmap.icon_invite_no_life_photo)
            }

            // Parts are joined with " | ". For example, age 24 with a city and a school gives "24岁
            // | city | school education". With age 0 and a city, the text starts with " | ".
            var infostring = StringBuilder()
            if (data.user.age > 0) {
                infostring.append("${data.user.age}岁")
            }
            if (TextUtil.isNotEmpty(data.user.city)) {
                infostring.append(" | ${NormalUtil.getShowCity(data.user.province, data.user.city)}")
            }
            // When a school is present, education is always written after it. Education appears
            // alone only when the school is empty.
            if (TextUtil.isNotEmpty(data.user.school)) {
                infostring.append(" | ${data.user.school} ${data.user.education}")
            } else {
                if (TextUtil.isNotEmpty(data.user.education)) {
                    infostring.append(" | ${data.user.education}")
                }
            }

            tvInfo.setText(infostring.toString())

            // The visit count is shown with the "次" suffix, for example 3 becomes "3次".
            tvTime.setText(TimeUtil.getDynamicShowTime(data.last_update_time))
            tvTimes.setText("${data.visit_count}次")
        }
    }
}
