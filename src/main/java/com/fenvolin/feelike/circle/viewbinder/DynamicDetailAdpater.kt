/*
 * Shows the comments under a post as a RecyclerView list, and each comment row holds a nested
 * RecyclerView of its replies that shows at most two until the user taps "more". Rows keep the
 * bean they last bound, so the click handlers set once per holder act on whatever comment the row
 * shows now. Taps are passed to an OnCommentClickListener with both the top-level comment and the
 * tapped comment. setData replaces the list, and changeCommentData merges single updates by _id.
 * setDynicData supplies the post whose author gets a tag on their own comments.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.mimeren.basemodule.ui.tipmenu.TipMenu
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.bean.DynamicCommentBean
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.ui.NoUnderlineSpan
import com.fenvolin.feelike.utils.TimeUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_detail_comment.view.*
import kotlinx.android.synthetic.main.item_dynamic_detail_comment_child.view.tvMoreComment
import kotlinx.android.synthetic.main.item_dynamic_detail_comment_child.view.tvTag
import kotlinx.android.synthetic.main.item_dynamic_detail_comment_child.view.tvToUserName

class DynamicDetailAdpater(val context: Context) : RecyclerView.Adapter<DynamicDetailAdpater.DynamicCommentHolder>() {

    /**
     * Null until setData or changeCommentData first runs; null is shown as an empty list.
     */
    private var commentList: MutableList<DynamicCommentBean>? = null

    private var listener: OnCommentClickListener? = null

    /**
     * Stays null until setDynicData is called; while null, no row shows the author tag.
     */
    private var dynamicData: SimpleDynamicBean? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicCommentHolder {
        val layoutView =
            LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_comment, parent, false)
        return DynamicCommentHolder(layoutView)
    }

    override fun getItemCount(): Int {
        return commentList?.size ?: 0
    }

    override fun onBindViewHolder(holder: DynamicCommentHolder, position: Int) {
        // Only called for positions below getItemCount, which is non-zero only when commentList
        // exists, so the throw is not reached through normal binding.
        holder.bind(commentList?.get(position) ?: throw NullPointerException())
    }

    fun setData(datas: List<DynamicCommentBean>) {
        // The cast keeps the caller's list object rather than a copy, so later edits in
        // changeCommentData also change the list the caller passed in.
        commentList = datas as MutableList<DynamicCommentBean>
        notifyDataSetChanged()
    }

    fun setOnCommentClickListener(listener: OnCommentClickListener) {
        this.listener = listener
    }

    /**
     * Does not notify the adapter, so rows already bound keep their author tag state until they
     * are bound again.
     */
    fun setDynicData(data: SimpleDynamicBean) {
        this.dynamicData = data
    }

    /**
     * Looks for an existing comment with the same _id. A deleted match is removed and a live match
     * is replaced in place. With no match, a live comment is added at the front when force is true
     * or at the end otherwise. A deleted comment with no match, or null data, changes nothing.
     * Example: with ids [1, 2], an update for id 2 becomes set(1, data) and then
     * notifyItemChanged(1).
     */
    fun changeCommentData(data: DynamicCommentBean?, force: Boolean) {
        if (data != null) {
            commentList?.forEachIndexed { index, dynamicCommentBean ->
                if (dynamicCommentBean._id == data._id) {
                    if (data.isDelete()) {
                        (commentList as ArrayList<DynamicCommentBean>).removeAt(index)
                        notifyDataSetChanged()
                    } else {
                        (commentList as ArrayList<DynamicCommentBean>).set(index, data)
                        notifyItemChanged(index)
                    }
                    // The lambda is inline, so this return leaves changeCommentData itself and
                    // stops the loop right after the list changes, before any shifted index is
                    // visited.
                    return
                }
            }
            if (force && !data.isDelete()) {
                if (commentList == null) {
                    commentList = ArrayList()
                }
                commentList?.add(0, data)
                notifyDataSetChanged()
            }
            if (!force && !data.isDelete()) {
                if (commentList == null) {
                    commentList = ArrayList()
                }
                commentList?.add(data)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The listeners are set once when the holder is created and read currentBean when tapped, so
     * bind must set currentBean before the row can be used.
     */
    inner class DynamicCommentHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        var currentBean: DynamicCommentBean? = null

        init {
            containerView.tvCommentContent.setOnClickListener {
                currentBean?.let {
                    // A top-level comment is its own parent, so it is passed twice.
                    listener?.onCommentClick(it, it)
                }
            }
            containerView.tvProcess.setOnClickListener {
                currentBean?.let {
                    val myInfo = UserInfoManager.getInstance().myInfo
                    // Your own comment triggers delete; anyone else's triggers report with no post
                    // id. This matches the label set in bind.
                    if (myInfo._id == it.fuser_id) {
                        listener?.onDeleteComment(it, it)
                    } else {
                        listener?.onReportClick(it.fuser_id, null, it._id)
                    }
                }
            }
            containerView.ivCommentLike.setOnClickListener {
                currentBean?.let {
                    // like_id 0 means not yet liked, the same test bind uses for the icon, so
                    // isLike is true when the tap should add a like.
                    listener?.onLikeUnlike(it, it, it.like_id == 0)
                }
            }

            containerView.tvLikeCount.setOnClickListener {
                currentBean?.let {
                    listener?.onLikeUnlike(it, it, it.like_id == 0)
                }
            }

            containerView.ivUserAvatar.setOnClickListener {
                // A comment with scope 0 opens the author's user page; any other scope goes to
                // onGoPublishMe with the comment.
                if (currentBean?.scope == 0) {
                    currentBean?.let {
                        listener?.onUserClick(it.fuser_id)
                    }
                } else {
                    currentBean?.let {
                        listener?.onGoPublishMe(it)
                    }
                }
            }
        }

        fun bind(commentBean: DynamicCommentBean) {
            currentBean = commentBean
            ImageLoaderUtil.with().loadImage(context, containerView.ivUserAvatar, commentBean.fuser_head_url + "_100")
            containerView.tvUserName.setText(commentBean.fuser_name)
            containerView.tvCommentContent.setText(commentBean.content)
            val noUnderlineSpan = NoUnderlineSpan()
            // The span is applied across the whole text only when the TextView holds its text as a
            // Spannable. Otherwise the text is left as it is.
            if (containerView.tvCommentContent.text is Spannable) {
                (containerView.tvCommentContent.text as Spannable).setSpan(
                    noUnderlineSpan, 0, (containerView.tvCommentContent.text as Spannable).length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            val menu = arrayListOf<String>("复制")
            // A new one-entry menu is bound on every bind. The click ignores position because copy
            // is the only entry, and it copies whatever text the view shows at that moment.
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(containerView.tvCommentContent, menu, object : PopupMenuListener {
                override fun onPopupMenuClick(position: Int) {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", containerView.tvCommentContent.text)
                    clipboard.setPrimaryClip(clip)
                }
            })
            containerView.tvTime.setText(TimeUtil.getDynamicShowTime(commentBean.last_update_time))
            // The label follows the same own-comment test as the tvProcess click handler, so the
            // text always matches the action the tap will take.
            containerView.tvProcess.setText(if (UserInfoManager.getInstance().myInfo._id == commentBean.fuser_id) "删除" else "举报")
            if (commentBean.like_id != 0) {
                containerView.ivCommentLike.setImageResource(R.mipmap.icon_comment_like)
            } else {
                containerView.ivCommentLike.setImageResource(R.mipmap.icon_comment_unlike)
            }
            containerView.tvLikeCount.setText(commentBean.like_count.toString())
            // A new child adapter and layout manager are set on every bind. The child adapter
            // reads the replies and the expanded flag from this same bean.
            if (commentBean.comments != null && commentBean.comments!!.size > 0) {
                containerView.rvCommentChild.visibility = View.VISIBLE
                containerView.rvCommentChild.layoutManager = LinearLayoutManager(context)
                containerView.rvCommentChild.adapter = DynamicCommentClildAdpater(commentBean)
                containerView.rvCommentChild.adapter?.notifyDataSetChanged()
            } else {
                containerView.rvCommentChild.visibility = View.GONE
            }
            // tvTag1 marks comments written by the post's author. When dynamicData is null, the
            // safe call yields null and the tag is hidden.
            if (commentBean.fuser_id == dynamicData?.fuser_id) {
                containerView.tvTag1.visibility = View.VISIBLE
            } else {
                containerView.tvTag1.visibility = View.GONE
            }
        }
    }

    /**
     * Holds a reference to the parent bean rather than a copy of its replies, so getItemCount and
     * binding always read the current comments and isExpend values.
     */
    inner class DynamicCommentClildAdpater(val commentBean: DynamicCommentBean) :
        RecyclerView.Adapter<DynamicCommentClildAdpater.DynamicCommentChildHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicCommentChildHolder {
            val layoutView =
                LayoutInflater.from(context).inflate(R.layout.item_dynamic_detail_comment_child, parent, false)
            return DynamicCommentChildHolder(layoutView)
        }

        override fun getItemCount(): Int {
            if (commentBean.isExpend) {
                return commentBean.comments?.size ?: 0
            }
            // When collapsed, the count is capped at two: 5 replies give 2, 1 reply gives 1, and
            // null gives 0. When expanded, every reply is counted.
            return if (commentBean.comments == null) 0 else if (commentBean.comments!!.size > 2) 2 else commentBean.comments!!.size
        }

        override fun onBindViewHolder(holder: DynamicCommentChildHolder, position: Int) {
            holder.bind(commentBean.comments?.get(position) ?: throw NullPointerException())
        }


        fun setData(datas: List<DynamicCommentBean>) {
            commentList = datas as MutableList<DynamicCommentBean>
            notifyDataSetChanged()
        }

        inner class DynamicCommentChildHolder(override val containerView: View) : RecyclerView.ViewHolder(
            containerView
        ), LayoutContainer {
            var currentCommentChild: DynamicCommentBean? = null

            init {
                containerView.tvMoreComment.setOnClickListener {
                    // The flag is stored on the shared parent bean, so the expanded state is kept
                    // when the parent row is bound again and builds a new child adapter.
                    commentBean.isExpend = true
                    notifyDataSetChanged()
                }
                containerView.tvCommentContent.setOnClickListener {
                    currentCommentChild?.let {
                        // Passes the top-level comment as parent and the tapped reply as this, so
                        // the listener can find the reply's thread.
                        listener?.onCommentClick(commentBean, it)
                    }
                }
                containerView.tvProcess.setOnClickListener {
                    currentCommentChild?.let {
                        val myInfo = UserInfoManager.getInstance().myInfo
                        if (myInfo._id == it.fuser_id) {
                            listener?.onDeleteComment(commentBean, it)
                        } else {
                            // Report on a reply passes the reply's author and id, the same way a
                            // top-level report does.
                            listener?.onReportClick(it.fuser_id, null, it._id)
                        }
                    }
                }
                containerView.ivCommentLike.setOnClickListener {
                    currentCommentChild?.let {
                        listener?.onLikeUnlike(commentBean, it, it.like_id == 0)
                    }
                }

                containerView.tvLikeCount.setOnClickListener {
                    currentCommentChild?.let {
                        listener?.onLikeUnlike(commentBean, it, it.like_id == 0)
                    }
                }
                containerView.ivUserAvatar.setOnClickListener {
                    currentCommentChild?.let {
                        // For a non-zero scope, a new bean is built with _id and f_tree_hole_id
                        // set to the parent's f_tree_hole_id and fuser_id set to the reply's
                        // author, instead of passing the reply itself.
                        if (currentCommentChild?.scope == 0) {
                            listener?.onUserClick(it.fuser_id)
                        } else {
                            var newBean = DynamicCommentBean()
                            newBean._id = commentBean.f_tree_hole_id
                            newBean.f_tree_hole_id = commentBean.f_tree_hole_id
                            newBean.fuser_id = currentCommentChild!!.fuser_id
                            listener?.onGoPublishMe(newBean)
                        }
                    }
                }
            }

            /**
             * Fills the reply row the same way the parent holder fills a comment row, but loads
             * the avatar URL without a suffix. It adds the "more" link, the author tag and the
             * reply-to name.
             */
            fun bind(commentBeanChild: DynamicCommentBean) {
                currentCommentChild = commentBeanChild
                ImageLoaderUtil.with().loadImage(
                    context,
                    containerView.ivUserAvatar,
                    commentBeanChild.fuser_head_url
                )
                containerView.tvUserName.setText(commentBeanChild.fuser_name)
                containerView.tvCommentContent.setText(commentBeanChild.content)
                val noUnderlineSpan = NoUnderlineSpan()
                if (containerView.tvCommentContent.text is Spannable) {
                    (containerView.tvCommentContent.text as Spannable).setSpan(
                        noUnderlineSpan, 0, (containerView.tvCommentContent.text as Spannable).length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                val menu = arrayListOf<String>("复制")
                val tipMenu = TipMenu(context, 1, 1)
                tipMenu.bind(containerView.tvCommentContent, menu, object : PopupMenuListener {
                    override fun onPopupMenuClick(position: Int) {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Label", containerView.tvCommentContent.text)
                        clipboard.setPrimaryClip(clip)
                    }
                })
                containerView.tvTime.setText(TimeUtil.getDynamicShowTime(commentBeanChild.last_update_time))
                containerView.tvProcess.setText(if (UserInfoManager.getInstance().myInfo._id == commentBeanChild.fuser_id) "删除" else "举报")
                if (commentBeanChild.like_id != 0) {
                    containerView.ivCommentLike.setImageResource(R.mipmap.icon_comment_like)
                } else {
                    containerView.ivCommentLike.setImageResource(R.mipmap.icon_comment_unlike)
                }
                containerView.tvLikeCount.setText(commentBeanChild.like_count.toString())
                // While collapsed, the last shown reply offers "more" if further replies are hidden
                if (!commentBean.isExpend && adapterPosition == itemCount - 1 && commentBean.comments!!.size > itemCount) {
                    containerView.tvMoreComment.visibility = View.VISIBLE
                } else {
                    containerView.tvMoreComment.visibility = View.GONE
                }
                // tvTag marks replies written by the post's author. It stays hidden while no post
                // has been set.
                if (dynamicData != null) {
                    if (commentBeanChild.fuser_id == dynamicData!!.fuser_id) {
                        containerView.tvTag.visibility = View.VISIBLE
                    } else {
                        containerView.tvTag.visibility = View.GONE
                    }
                } else {
                    containerView.tvTag.visibility = View.GONE
                }

                // The reply-to name is shown only when both the name is non-empty and the id is
                // non-zero. Otherwise the view is hidden, so a recycled row keeps no leftover
                // name.
                if (TextUtil.isNotEmpty(commentBeanChild.reply_to_fuser_name)
                    && commentBeanChild.reply_to_fuser_id != 0
                ) {
                    containerView.tvToUserName.visibility = View.VISIBLE
                    containerView.tvToUserName.setText(commentBeanChild.reply_to_fuser_name)
                } else {
                    containerView.tvToUserName.visibility = View.GONE
                }
            }
        }
    }

    /**
     * commentParent is always the top-level comment. For a tap on a top-level row, commentThis is
     * that same comment, and for a reply it is the reply.
     */
    interface OnCommentClickListener {
        fun onCommentClick(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean)
        fun onDeleteComment(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean)
        fun onReportClick(userId: Int, dynamicId: Int?, commentId: Int?)
        fun onLikeUnlike(commentParent: DynamicCommentBean, commentThis: DynamicCommentBean, isLike: Boolean)
        fun onUserClick(userId: Int)
        fun onGoPublishMe(commentThis: DynamicCommentBean)
    }
}
