/*
 * Shows the reason values as a single-choice list: each row displays its value and marks its icon
 * selected when the value equals selectReason. Tapping a row stores that value and refreshes every
 * row. selectReason starts null, so no row is selected until the first tap, and only the adapter
 * can change it.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonValueBean

import kotlinx.android.extensions.LayoutContainer

class DynamicReportAdapter(val context: Context, val data: List<CommonValueBean>) : RecyclerView.Adapter<DynamicReportAdapter.DynamicReportHolder>() {

    var selectReason: String?=null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicReportHolder {
        return DynamicReportHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_report_reason, parent, false))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: DynamicReportHolder, position: Int) {
        // Rows are matched by text, not by position, so two entries with the same value both show
        // as selected.
        holder.containerView.findViewById<ImageView>(R.id.ivSelect).isSelected=TextUtil.equals(data[position].value,selectReason)
        holder.containerView.findViewById<TextView>(R.id.tvReason).text=data[position].value

        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                selectReason=data[position].value
                // A full refresh is needed so the previously selected row is rebound and loses its
                // mark.
                notifyDataSetChanged()
            }

        })
    }

    inner class DynamicReportHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),LayoutContainer
}
