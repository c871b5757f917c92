/*
 * Lists invited users, each row showing a nickname, an avatar, two certification badges, a tip
 * background and a marker. Tapping a row opens that user's home page. setData swaps in a list and
 * redraws it. bind stores the row's user in currentData, so the click listener, which is set only
 * once per holder, opens whichever user the holder was last bound to.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.user.bean.MyInviteInfoResult

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_invite_list.*

class MyInviteUserListAdapter(val context: Context) :
    RecyclerView.Adapter<MyInviteUserListAdapter.InviteUserHolder>() {
    // Stays null until setData runs. getItemCount returns 0 then, so the !! in onBindViewHolder is
    // not reached.
    private var datas: List<MyInviteInfoResult.InviteUser>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteUserHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_invite_list, parent, false)
        return InviteUserHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: InviteUserHolder, position: Int) {
        holder.bind(datas!![position])
    }
    fun setData(datas: List<MyInviteInfoResult.InviteUser>) {
        this.datas = datas
        notifyDataSetChanged()
    }



    inner  class InviteUserHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var currentData: MyInviteInfoResult.InviteUser? = null


        /**
         * Added once when the holder is created. It reads currentData at click time, so it follows
         * each rebind.
         */
        init {
            containerView.setOnClickListener {
                // A tap that comes before any bind does nothing.
                if(currentData!= null){
                    UserHomeActivity.startAction(context,currentData!!._id);
                }
            }
        }
        fun bind(data: MyInviteInfoResult.InviteUser) {
            currentData = data
            tvUserName.text = data.nick_name
            // The avatar URL is head_url with "_100" appended.
            ImageLoaderUtil.with().loadImage(context,ivUserAvatar,data.head_url + "_100")

            // Resets everything to the uncertified state first, because a recycled holder may
            // still show the last user's badges. The one-flag branches below change only one image
            // and count on these defaults for the other.
            iv_auth.setImageResource(R.mipmap.icon_invite_no_auth)
            iv_photo.setImageResource(R.mipmap.icon_invite_no_life_photo)
            tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_register)
            // Example: academic 1 and life 0 gives the auth badge and the auth tip, while the
            // photo badge keeps its default. Values other than 0 or 1 fall to the final else,
            // which sets the defaults again.
            if (data.academic_accreditation == 0 && data.life_license_certification == 0){
                iv_auth.setImageResource(R.mipmap.icon_invite_no_auth)
                iv_photo.setImageResource(R.mipmap.icon_invite_no_life_photo)
                tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_register)
            }else if(data.academic_accreditation == 1 && data.life_license_certification == 1){
                iv_auth.setImageResource(R.mipmap.icon_invite_auth);
                iv_photo.setImageResource(R.mipmap.icon_invite_auth_life);
                tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_auth_life);
            }else if(data.academic_accreditation == 1){
                iv_auth.setImageResource(R.mipmap.icon_invite_auth);
                tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_auth);
            }else if(data.life_license_certification == 1){
                iv_photo.setImageResource(R.mipmap.icon_invite_auth_life);
                tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_auth_life);
            }else{
                iv_photo.setImageResource(R.mipmap.icon_invite_no_life_photo)
                tvInfo.setBackgroundResource(R.mipmap.icon_txt_tip_register)
            }
            // The marker shows only above 1. So 2 is shown, while 1 or 0 is hidden with GONE,
            // which also frees its layout space.
            if (data.id_auth_times > 1){
                id_auth_times.visibility = View.VISIBLE
            }else{
                id_auth_times.visibility = View.GONE
            }
        }
    }
}
