/*
 * Binds a list of visitor records to rows showing each visitor's display name, avatar, two
 * verification badges and a two-line info text, and opens that visitor's home page on tap. setData
 * replaces the contents of an internal list, which it creates on first use, and addDatas appends
 * to that same list, so setData must run before addDatas. Both calls redraw every row.
 */
package com.fenvolin.feelike.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.user.bean.TodayVisitUserBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_find_history.*

class FindHistoryAdapter(val context: Context) : RecyclerView.Adapter<FindHistoryAdapter.FindHistoryHolder>() {

    // Null until the first setData; while it is null, getItemCount reports 0 rows.
    private var datas: ArrayList<TodayVisitUserBean>? = null;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FindHistoryHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_find_history,parent,false)
        return FindHistoryHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size?:0
    }

    // Copies the items into the held list instead of keeping the caller's list, so later changes
    // to the argument are not seen.
    fun  setData(data:List<TodayVisitUserBean>){
        if(datas == null){
            datas = ArrayList()
        }
        datas!!.clear()
        datas!!.addAll(data)
        notifyDataSetChanged()
    }

    fun addDatas(data:List<TodayVisitUserBean>){
        datas!!.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FindHistoryHolder, position: Int) {
        val bean = datas!!.get(position)
        // A non-empty remark name wins; an empty one falls back to nick_name.
        var name = bean.fuser!!.friend_remark_name
        if(TextUtil.isEmpty(name)){
            name = bean.fuser.nick_name
        }
        holder.tvUserName.text = name
        // The first album entry's content replaces head_url only when the album exists and has at
        // least one entry.
        var head_url = bean.fuser.head_url
        if(bean.fuser.album != null){
            if(bean.fuser.album.size > 0){
                head_url = bean.fuser.album[0].content
            }
        }

        ImageLoaderUtil.with().loadImage(context,holder.ivUserAvatar,head_url)

        // The authenticated icon needs both the education flag and the ID card flag; every other
        // combination shows the unauthenticated icon.
        if(bean.fuser.isEducationIdentify){
            if(bean.fuser.isIdCardIndetify){
                holder.ivVerify.setBackgroundResource(R.mipmap.icon_invite_auth)
            }else{
                holder.ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
            }
        }else{
            holder.ivVerify.setBackgroundResource(R.mipmap.icon_invite_no_auth)
        }

        // The photo badge depends only on the live flag.
        if(bean.fuser.isLiveIdentify){
            holder.ivPhoto.setBackgroundResource(R.mipmap.icon_invite_auth_life)
        }else{
            holder.ivPhoto.setBackgroundResource(R.mipmap.icon_invite_no_life_photo)
        }

        // Line one is the age with a suffix, then a location; line two is school and education.
        var builder = StringBuilder()
        builder.append(bean.fuser.age).append("岁")

        if(TextUtil.isNotEmpty(bean.fuser.province)){
            var isMunicipality = false
            // If the province contains one of these four names, the province is shown. Otherwise
            // the city is shown when it is non-empty. With an empty province, no location appears
            // even if a city is set.
            if(bean.fuser.province.contains("上海")
                || bean.fuser.province.contains("北京")
                || bean.fuser.province.contains("重庆")
                || bean.fuser.province.contains("天津")){
                isMunicipality =true;
            }

            if(isMunicipality){
                builder.append(" | ").append(bean.fuser.province);
            }else{
                if(TextUtil.isNotEmpty(bean.fuser.city)){
                    builder.append(" | ").append(bean.fuser.city);
                }
            }
        }

        // The newline is always added, so the second line is blank when education is empty.
        builder.append("\n");

        // School is appended only when education is non-empty, so a school with no education level
        // is not shown.
        if(TextUtil.isNotEmpty(bean.fuser.education)){
            builder.append(bean.fuser.school).append("  ").append(bean.fuser.education)
        }
        holder.tvInfo.text = builder.toString()

        // The listener captures this row's bean, so each rebind replaces it with the user now at
        // this position.
        holder.itemView.setOnClickListener {
            UserHomeActivity.startAction(context,bean.fuser.get_id())
        }
    }


    class FindHistoryHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),LayoutContainer{

    }
}
