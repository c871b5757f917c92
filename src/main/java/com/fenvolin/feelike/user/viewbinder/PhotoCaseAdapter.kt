/*
 * Shows a list of photo examples taken from the base adapter's datas. Each row shows two drawable
 * resources held by a PhotoCaseBean.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.PhotoCaseBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_photo_case.*

/**
 * @描述： @照片案列
 */
class PhotoCaseAdapter(context: Context) :
    BaseRecyclerViewAdapter<PhotoCaseBean, PhotoCaseAdapter.PhotoHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_photo_case, parent, false)
        return PhotoHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    // Calls the base class's onBindViewHolder before binding the row's own data.
    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val data = datas!![position]
        holder.bind(data)
    }

    // A nested, not inner, class, so it holds no reference to the adapter.
    class PhotoHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Both fields are drawable resource ids. name is shown as an image, not as text.
         */
        fun bind(data: PhotoCaseBean) {
            ivImage.setImageResource(data.resourceId)
            ivName.setImageResource(data.name)
        }
    }
}
