/*
 * Lists place suggestions from the Baidu suggestion search and reports taps back. updateData swaps
 * the whole list and redraws every row. Each row shows key as the name with address under it. A
 * tap hands the row's current position and its item to the listener set through
 * setOnItemClickListener.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.mapapi.search.sug.SuggestionResult
import com.fenvolin.feelike.R

/**
 * Place suggestions for the post location: the place name over its address.
 */
class PoiItemAdapter(private var data: List<SuggestionResult.SuggestionInfo>?) :
    RecyclerView.Adapter<PoiItemAdapter.PoiHolder>() {

    /**
     * Optional; while it is null, taps do nothing.
     */
    private var listener: MyOnItemClickListener? = null

    fun updateData(data: List<SuggestionResult.SuggestionInfo>?) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: MyOnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiHolder {
        return PoiHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poi_suggestion, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder and its non-null assertion are never
        // reached for it.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: PoiHolder, position: Int) {
        val info = data!![position]
        holder.tvName.text = info.key
        holder.tvAddress.text = info.address
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it follows later changes to the list,
            // while info is the item captured at bind time.
            listener?.onItemClick(holder.adapterPosition, info)
        }
    }

    class PoiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvPoiName)
        val tvAddress: TextView = itemView.findViewById(R.id.tvPoiAddress)
    }

    interface MyOnItemClickListener {
        fun onItemClick(position: Int, poiInfo: SuggestionResult.SuggestionInfo)
    }
}
