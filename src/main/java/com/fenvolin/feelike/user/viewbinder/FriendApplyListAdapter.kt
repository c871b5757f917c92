/*
 * Backs a RecyclerView of friend applications. setData stores the list and refreshes,
 * onCreateViewHolder inflates item_friend_apply_list rows, and onBindViewHolder hands each
 * GetFriendApplyListResult to FriendHolder.bind. Bind fills the name, avatar, badge icons, info
 * line and time label from the entry's fuser, and records the entry in currentData. Click
 * listeners are attached once per holder and read currentData when tapped, so a recycled row acts
 * on the entry it currently shows.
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
import com.fenvolin.feelike.user.activity.FriendApplyProcessActivity
import com.fenvolin.feelike.user.bean.GetFriendApplyListResult
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.utils.TimeUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_friend_apply_list.*
import kotlinx.android.synthetic.main.item_friend_apply_list.view.*

class FriendApplyListAdapter(val context: Context) : RecyclerView.Adapter<FriendApplyListAdapter.FriendHolder>() {

    // Null until setData is first called; meanwhile getItemCount reports 0, so RecyclerView
    // requests no binds.
    private var datas: List<GetFriendApplyListResult>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_friend_apply_list, parent,
            false
        )
        return FriendHolder(view)
    }

    override fun getItemCount(): Int {
        return if(datas != null) datas!!.size else 0
    }

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        // Reached only after setData, because a null list gives an item count of 0; the local copy
        // lets indexing work without !!.
        val datas = datas ?: throw NullPointerException()
        holder.bind(datas[position])
    }

    // Keeps the caller's list reference rather than a copy, and redraws every row through
    // notifyDataSetChanged.
    fun setData(datas: List<GetFriendApplyListResult>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    inner class FriendHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        private var currentData: GetFriendApplyListResult? = null
        init {
            // The action label opens the processing screen with the application's own _id, while a
            // tap elsewhere on the row passes the applicant's fuser._id instead.
            containerView.tvAction.setOnClickListener {
                currentData?.let {data ->
                    FriendApplyProcessActivity.startThis(context, data._id)
                }
            }
            containerView.setOnClickListener {
                currentData?.let {data ->
                    data.fuser?.let {fuser ->
                        FriendApplyProcessActivity.startThis(context, fuser._id)
                    }
                }
            }
        }

        fun bind(data: GetFriendApplyListResult) {
            currentData = data
            currentData?.also {
                val fuser = data.fuser
                // Shows the remark name first, then replaces it with nick_name when the remark is
                // empty.
                tvUserName.setText(fuser.friend_remark_name)
                if (TextUtil.isEmpty(fuser.friend_remark_name)) {
                    tvUserName.setText(fuser.nick_name)
                }
                ImageLoaderUtil.with().loadImage(
                    context,
                    ivUserAvatar,
                    fuser.head_url + "_100"
                );

                // Each badge is visible only when its flag equals 1; any other value sets it to
                // GONE, so it takes no space in the row.
                if (fuser.academic_accreditation == 1) {
                    ivEducation.visibility = View.VISIBLE
                } else {
                    ivEducation.visibility = View.GONE
                }

                if (fuser.life_license_certification == 1) {
                    ivPhoto.visibility = View.VISIBLE
                } else {
                    ivPhoto.visibility = View.GONE
                }

                if (fuser.id_card_certification == 1) {
                    ivVerify.visibility = View.VISIBLE
                } else {
                    ivVerify.visibility = View.GONE
                }

                // Each part after age is prepended with ' | '. For example, age 25, a city and
                // only an education give '25岁 | city | education'; with age 0, the text starts
                // with the separator.
                var sb = StringBuilder()
                if (fuser.age > 0) {
                    sb.append(fuser.age.toString() + "岁");
                }
                if (TextUtil.isNotEmpty(fuser.city)) {
                    sb.append(" | " + NormalUtil.getShowCity(fuser.province, fuser.city));
                }
                if (TextUtil.isNotEmpty(fuser.school)) {
                    sb.append(" | " + fuser.school + " " + fuser.education);
                } else if (TextUtil.isNotEmpty(fuser.education)) {
                    sb.append(" | " + fuser.education);
                }
                tvInfo.text = sb.toString()
                tvTime.text = TimeUtil.getDynamicShowTime(data.last_update_time)
                tvAction.text = "查看申请 >"
            }
        }
    }
}
