/*
 * Shows a fixed list of report reasons as a single-choice list. Each row shows a reason's value
 * and a selection mark. Tapping a row stores that value in selectReason and redraws all rows, so
 * the mark moves to the new choice. Callers read selectReason to get the user's pick.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonValueBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_report_reason.*

class UserReportAdapter(val context: Context, val data: List<CommonValueBean>) : RecyclerView.Adapter<UserReportAdapter.DynamicReportHolder>() {

    // Readable from outside but set only by a row tap. It stays null until the first tap, so no
    // row starts selected. Rows are matched by value, so two entries with the same value would
    // both appear selected.
    var selectReason: String? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicReportHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_user_report_reason, parent, false)
        return DynamicReportHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DynamicReportHolder, position: Int) {
        holder.ivSelect.isSelected = TextUtil.equals(data[position].value, selectReason)
        holder.tvReason.setText(data[position].value)
        // A new listener capturing this position is attached on every bind. Each tap triggers a
        // full rebind, so every row gets a fresh listener after a change.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectReason = data[position].value
                notifyDataSetChanged()
            }
        })
    }

    inner class DynamicReportHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
