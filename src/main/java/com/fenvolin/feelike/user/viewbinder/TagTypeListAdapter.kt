/*
 * Shows interest types in a list, with each row showing a type's content text and an icon loaded
 * from its url. The list data and context come from BaseRecyclerViewAdapter. A tap on a row is
 * passed, with the InterestType that row last bound, to the listener registered through
 * setOnTypeClickLisrener.
 */
package com.fenvolin.feelike.user.viewbinder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.GetTagListResult

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_tag_type.*

class TagTypeListAdapter(context: Context) : BaseRecyclerViewAdapter<GetTagListResult.InterestType, TagTypeListAdapter.TagTypeHodler>(context) {

    // Optional. Until one is registered, row taps are ignored.
    private var listener: OnTypeClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagTypeListAdapter.TagTypeHodler {
        val viewH = LayoutInflater.from(context).inflate(R.layout.item_tag_type,parent,false)
        return TagTypeHodler(viewH,context)
    }

    override fun getItemCount(): Int {
        // A null datas in the base class counts as an empty list, so onBindViewHolder is never
        // asked for a row.
        return if (datas==null) 0 else datas.size
    }

    // The lint annotation suppresses the missing-super-call warning, because this override binds
    // the row itself without calling the base class.
    @SuppressLint("MissingSuperCall")
    override fun onBindViewHolder(holder: TagTypeHodler, position: Int) {
        holder.bind(datas[position])
    }

    inner class TagTypeHodler(override val containerView: View,val context: Context) : RecyclerView.ViewHolder(containerView),LayoutContainer{
        /**
         * Set by bind, so a recycled holder reports the type it currently shows rather than the
         * one it was created for.
         */
        private var data : GetTagListResult.InterestType? = null
        init {
            containerView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The listener is read at tap time, so registering it after rows exist still
                    // takes effect. A tap before the first bind does nothing.
                    if (listener != null && data != null){
                        listener!!.onItemClick(data!!)
                    }
                }
            })
        }
        fun bind(data : GetTagListResult.InterestType){
            this.data = data
            tvName.text = data.content
            ImageLoaderUtil.with().loadImage(context,ivIcon,data.url)
        }
    }

    fun setOnTypeClickLisrener(listener : OnTypeClickListener){
        this.listener = listener
    }
    interface OnTypeClickListener{
        fun onItemClick(data : GetTagListResult.InterestType)

    }
}
