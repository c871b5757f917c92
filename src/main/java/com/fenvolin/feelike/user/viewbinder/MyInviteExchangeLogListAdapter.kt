/*
 * Shows a list of invite exchange log entries, each row giving a signed money amount and a time.
 * setData swaps in a new list and redraws every row. onBindViewHolder passes each entry to the
 * holder's bind, which formats it. Until setData is called the list is null and the adapter
 * reports no rows.
 */
package com.fenvolin.feelike.user.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.MyInviteExchangeInfoResult
import com.fenvolin.feelike.user.bean.MyInviteInfoResult
import com.fenvolin.feelike.utils.TimeUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_invite_exchange_log_list.*

class MyInviteExchangeLogListAdapter(val context: Context) :
    RecyclerView.Adapter<MyInviteExchangeLogListAdapter.InviteExchangeHolder>() {
    // Stays null until setData runs. getItemCount then returns 0, so the !! in onBindViewHolder is
    // never reached while there is no list.
    private var datas : List<MyInviteExchangeInfoResult.InviteExchangeLog>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteExchangeHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_invite_exchange_log_list, parent, false)
        return InviteExchangeHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: InviteExchangeHolder, position: Int) {
        holder.bind(datas!![position])
    }
    fun setData(datas: List<MyInviteExchangeInfoResult.InviteExchangeLog>) {
        // Keeps the caller's list as it is, so notifyDataSetChanged must follow to redraw every
        // row.
        this.datas = datas
        notifyDataSetChanged()
    }



    inner  class InviteExchangeHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var currentData: MyInviteInfoResult.InviteUser? = null

        fun bind(data: MyInviteExchangeInfoResult.InviteExchangeLog) {
            // The sign is always written out. For example, 5 gives "+5元" and -3 is negated to 3
            // and shown as "-3元". Zero falls through to "0元".
            if (data.money > 0) {
                tv_money.text = "+${data.money}元"
            } else if (data.money < 0) {
                tv_money.text = "-${-data.money}元"
            } else {
                tv_money.text = "${data.money}元"
            }
            // The time text comes from TimeUtil applied to create_time.
            tv_extchange_time.text = TimeUtil.getDynamicShowTime(data.create_time)
        }
    }
}
