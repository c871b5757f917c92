/*
 * Binds a list of SimpleDynamicBean items into item_dynamic_list rows, each drawn by a custom item
 * view that receives its bean and a click listener. Most row callbacks go to the listener set
 * through setOnDynamicClickListener. The adapter itself handles opening a user home, the
 * confirm-then-publish flow, and link taps in the content text. publishMe shows a dialog whose
 * positive button calls doPublishMe, which reports the outcome as a toast. changeDynamic and
 * removeDynamic edit datas in place by matching _id and then notify the RecyclerView.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ctetin.expandabletextviewlibrary.app.LinkType
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.ui.DynamicDetailActivity
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_list.*

class DynamicListAdapter(context: Context) : BaseRecyclerViewAdapter<SimpleDynamicBean, DynamicListAdapter.DynamicHolder>(context) {

    // Receives the forwarded row callbacks; while it is null those taps are dropped, since every
    // forward uses a safe call.
    private var listener: OnDynamicClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, parent, false)
        return DynamicHolder(view)
    }

    // Reports zero rows while datas is null.
    override fun getItemCount() = datas?.size ?: 0

    // Shows the dialog only when context is non-null; the request is sent only from the positive
    // button, and the negative listener does nothing itself.
    fun publishMe(bean: SimpleDynamicBean) {
        context?.apply {
            val dialog = NormalDialog.Builder(this)
                    .message("您正在申请认识对方,系统会以私信的方式向对方公开您的身份")
                    .negativeText("再想想")
                    .isCancelableOnTouchOutside(false)
                    .negativeListener(View.OnClickListener {

                    })
                    .positiveText("确定公开")
                    .positiveListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            doPublishMe(bean)
                        }
                    })
                    .create()
            dialog.show()
        }
    }

    fun doPublishMe(bean: SimpleDynamicBean) {
        // Sends the bean's _id and fuser_id, in that order; the outcome arrives in onResult.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .publishMe(bean._id, bean.fuser_id)
                .dispatchDefault()
                .autoProcess()
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        t?.let {
                            // Success shows a fixed long toast with the right icon, and failure
                            // shows the server message with the warning icon.
                            if (it.isSuccess) {
                                ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            } else {
                                ToastUtils.showToast(it.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                            }
                        } ?: kotlin.run {
                            // A null result is raised as NullPointerException instead of producing
                            // any toast.
                            throw NullPointerException()
                        }
                    }

                })
    }

    // Suppresses lint's missing-super warning, because the base adapter's onBindViewHolder is not
    // called here.
    @SuppressLint("MissingSuperCall")
    override fun onBindViewHolder(holder: DynamicHolder, position: Int) {
        holder.dynamicItemView.setData(datas[position])
        // The row listener is replaced on every bind. Only onGoUserDetail and onGoPublishUser are
        // handled inside the adapter, and the rest are forwarded.
        holder.dynamicItemView.setOnDynamicClickListener(object : OnDynamicClickListener {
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
                publishMe(bean)
            }
        })
        // A LINK_TYPE span opens through an ACTION_VIEW intent, and any other link type opens the
        // detail screen for the bean at the position captured at bind time.
        holder.tvContent.setLinkClickListener { type, s, s1 ->
            if (type == LinkType.LINK_TYPE) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // NEW_TASK lets startActivity succeed when context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                s?.apply {
                    // links without a scheme are opened as http
                    var url = s
                    if (!contains("http")) {
                        url = "http://" + url
                    }
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                }

            } else {
                DynamicDetailActivity.startAction(context, datas[position])
            }
        }
    }

    fun setOnDynamicClickListener(listener: OnDynamicClickListener) {
        this.listener = listener
    }

    // Replaces every element whose _id matches and refreshes just those rows; a null bean, a null
    // or empty list, or no match changes nothing.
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

    // The loop does not stop at a hit, so the last match wins. For ids [a, b, a], removing a sets
    // position 2, and only that element is removed.
    fun removeDynamic(bean: SimpleDynamicBean?) {
        var position = -1
        bean?.let { dynamicBean ->
            datas?.let {
                if (it.isNotEmpty()) {
                    for (i in it.indices) {
                        if (dynamicBean._id == it[i]._id) {
                            position = i
                        }
                    }
                }
            }
        }
        if (position >= 0) {
            datas.removeAt(position)
            // Redraws the whole list rather than notifying a single removal.
            notifyDataSetChanged()
        }
    }

    // LayoutContainer lets the synthetic dynamicItemView and tvContent lookups resolve against
    // containerView.
    inner class DynamicHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    }

}
