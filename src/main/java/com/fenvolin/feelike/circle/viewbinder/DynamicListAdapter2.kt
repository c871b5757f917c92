/*
 * Binds SimpleDynamicBean items into item_dynamic_list2 rows through a custom item view. Most row
 * callbacks go to the listener set by setOnDynamicClickListener, and user-home taps are opened
 * directly. Unlike DynamicListAdapter, it adds no link handling for the content text, and a
 * publish tap sends the request at once with no confirmation dialog. changeDynamic and
 * removeDynamic edit datas in place by _id and notify the RecyclerView.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_list2.*

class DynamicListAdapter2(context: Context) : BaseRecyclerViewAdapter<SimpleDynamicBean, DynamicListAdapter2.DynamicHolder>(context) {

    // Forward target; callbacks are silently dropped while it is null.
    private var listener: OnDynamicClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list2, parent, false)
        return DynamicHolder(view)
    }

    // Zero rows while datas is null.
    override fun getItemCount() = datas?.size ?: 0

    // Suppresses lint's missing-super warning, because the base onBindViewHolder is not called.
    @SuppressLint("MissingSuperCall")
    override fun onBindViewHolder(holder: DynamicHolder, position: Int) {
        holder.dynamicItemView2.setData(datas[position])
        // The listener is replaced on every bind; only user-detail and publish taps are handled
        // inside the adapter.
        holder.dynamicItemView2.setOnDynamicClickListener(object : OnDynamicClickListener {
            override fun onItemClick(bean: SimpleDynamicBean) {
                listener?.onItemClick(bean)
            }

            override fun onMoreClick(bean: SimpleDynamicBean) {
                listener?.onMoreClick(bean)
            }

            override fun onPhotoClick(position: Int, data: List<CommonContentBean>) {
                listener?.onPhotoClick(position, data)
            }

            override fun onCommentClick(bean: SimpleDynamicBean) {
                listener?.onCommentClick(bean)
            }

            override fun onGoUserDetail(userId: Int) {
                UserHomeActivity.startAction(context, userId)
            }

            override fun onGoPublishUser(bean: SimpleDynamicBean) {

                // The request goes out immediately on tap, passing fuser_id first and _id second.
                RetrofitManger.getInstance().getService(AppDataService::class.java)
                        .publishMe(bean.fuser_id, bean._id)
                        .dispatchDefault()
                        .autoProcess()
                        .subscribe(object : ApiObservable<BaseResult<Any>>() {
                            override fun onResult(t: BaseResult<Any>?) {
                                t?.let {
                                    // Both outcomes end in a long toast: fixed text with the right
                                    // icon on success, or the server message with the warning icon
                                    // on failure.
                                    if (t.isSuccess) {
                                        ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                                    } else {
                                        ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                                    }
                                } ?: kotlin.run {
                                    // A null result is thrown as NullPointerException, with no
                                    // toast.
                                    throw  NullPointerException()
                                }
                            }

                        })
            }
        })
    }

    fun setOnDynamicClickListener(listener: OnDynamicClickListener) {
        this.listener = listener
    }

    // Every element with a matching _id is replaced and its row refreshed; a null bean, a null or
    // empty list, or no match leaves everything unchanged.
    fun changeDynamic(bean: SimpleDynamicBean?) {
        bean?.let { dynamicBean ->
            datas?.let {
                if (it.isNotEmpty()) {
                    for (i in it.indices) {
                        if (dynamicBean._id == it[i]._id) {
                            it[i] = dynamicBean
                            notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    fun removeDynamic(bean: SimpleDynamicBean?) {
        var position = -1
        bean?.let { dynamicBean ->
            datas?.let {
                if (it.isNotEmpty()) {
                    for (i in it.indices) {
                        if (dynamicBean._id == it[i]._id) {
                            // There is no break, so the last matching index is kept and only that
                            // one element is removed.
                            position = i
                        }
                    }
                }
            }
        }
        if (position >= 0) {
            datas.removeAt(position)
            // Full refresh instead of a single-item removal notification.
            notifyDataSetChanged()
        }
    }

    // LayoutContainer makes the synthetic dynamicItemView2 lookup resolve against containerView.
    inner class DynamicHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    }

}
