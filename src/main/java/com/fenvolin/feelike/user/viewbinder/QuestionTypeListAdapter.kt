/*
 * Shows selectable question types, each row with a name and a checkbox. Rows come from the base
 * adapter's datas. A tap flips the checkbox, writes the new state into the bean and passes the
 * bean to the listener set via setOnTypeClickLisrener. bind restores the checkbox from the bean,
 * so recycled rows keep each item's stored state.
 */
package com.fenvolin.feelike.user.viewbinder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.QuestionTypeBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_question_type.*

class QuestionTypeListAdapter(context: Context) :
    BaseRecyclerViewAdapter<QuestionTypeBean, QuestionTypeListAdapter.QuestionTypeHodler>(context) {
    // Null until a listener is set. While it is null, taps are ignored entirely.
    private var listener: OnTypeClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionTypeHodler {
        val itemView: View =
            LayoutInflater.from(context).inflate(R.layout.item_question_type, parent, false)
        return QuestionTypeHodler(itemView, context)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    // The base onBindViewHolder is not called here. The annotation silences the lint warning about
    // that.
    @SuppressLint("MissingSuperCall")
    override fun onBindViewHolder(holder: QuestionTypeHodler, position: Int) {
        var data = datas!![position]
        holder.bind(data)
    }
    fun setOnTypeClickLisrener(listener: OnTypeClickListener) {
        this.listener = listener
    }
    inner class QuestionTypeHodler(override val containerView: View,val context: Context)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {
        var data: QuestionTypeBean? = null

        init {
            // Does nothing, not even flipping the checkbox, unless both a listener is set and a
            // bean is bound.
            itemView.setOnClickListener {
                if (listener != null && data != null) {
                    // The order matters: flip the box, copy its state to the bean, then notify.
                    // That way the listener receives the updated isChecked.
                    ck_single.isChecked = !ck_single.isChecked
                    data!!.isChecked = ck_single.isChecked
                    listener!!.onItemClick(data!!)
                }
            }
        }


        fun bind(data: QuestionTypeBean) {
            this.data = data
            tv_question_type_name.text = data.question_type
            // Sets the box from the stored flag, so a reused holder does not show the previous
            // item's state.
            ck_single.setChecked(data.isChecked)
        }
    }

    //自己定义一个接口
    interface OnTypeClickListener {

        /**
         * Receives the bean after its isChecked has been updated by the tap.
         */
        fun onItemClick(data: QuestionTypeBean)
    }
}
