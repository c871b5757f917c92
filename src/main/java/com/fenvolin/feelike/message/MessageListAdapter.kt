/*
 * Shows the IM recent contacts as a list and passes taps and delete requests to a Listener. The
 * adapter keeps its own list in contacts: setContactList replaces it, addContactList merges by
 * contactId and re-sorts by time, deleteContact removes by contactId, and each change redraws the
 * whole list. Each holder remembers its bound contact, so its click and menu handlers act on the
 * row it shows now. Names and avatars come first from the app's chat user record, then from the IM
 * account, and finally the name falls back to the contact id.
 */
package com.fenvolin.feelike.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.mimeren.basemodule.ui.tipmenu.TipMenu
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.utils.TimeUtil
import com.fenvolin.feelike.widget.NumShowView
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * Conversation list: avatar, name, last message, time and unread count per contact. A tap opens
 * the chat; a long press offers to delete the conversation.
 */
class MessageListAdapter(val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<MessageListAdapter.ContactHolder>() {

    /**
     * setContactList copies the elements in, so later changes to the caller's list don't show
     * here.
     */
    private val contacts = mutableListOf<RecentContact>()

    fun setContactList(list: MutableList<RecentContact>?) {
        contacts.clear()
        // A null list leaves the adapter empty.
        list?.let { contacts.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * A contact already listed is replaced by its newer record; the list stays newest first.
     */
    fun addContactList(list: MutableList<RecentContact>?) {
        list?.forEach { contact ->
            val index = contacts.indexOfFirst { it.contactId == contact.contactId }
            if (index >= 0) contacts[index] = contact else contacts.add(contact)
        }
        // Sorted once after all merges, newest time first; the sort is stable, so equal times keep
        // their order.
        contacts.sortByDescending { it.time }
        notifyDataSetChanged()
    }

    fun deleteContact(contact: RecentContact) {
        // Removes every entry with that id, not only the same object.
        contacts.removeAll { it.contactId == contact.contactId }
        notifyDataSetChanged()
    }

    fun getRecentContact(position: Int): RecentContact {
        return contacts[position]
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        return ContactHolder(LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false))
    }

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        holder.bind(contacts[position])
    }

    inner class ContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        private val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        private val nsvUnread: NumShowView = itemView.findViewById(R.id.nsvUnread)
        private var contact: RecentContact? = null

        init {
            // The lambda reads contact at click time, so a recycled holder acts on its latest
            // bound contact; before the first bind, taps do nothing.
            itemView.setOnClickListener { contact?.let { listener.onItemClick(it) } }
            // Bound once per holder with a single menu item, so the clicked position is not read.
            TipMenu(context, 1, 1).bind(itemView, listOf("删除"), object : PopupMenuListener {
                override fun onPopupMenuClick(position: Int) {
                    contact?.let { listener.onDeleteClick(it) }
                }
            })
        }

        fun bind(contact: RecentContact) {
            this.contact = contact
            // The chat user record from the server wins over the IM account, as in the chat title.
            val chatUserInfo = NormalDataManager.getInstance().getChatUserInfo(contact.contactId)
            val userInfo = ImMessageManager.getInstance().getUserInfo(contact.contactId)
            tvName.text = when {
                // A field is used only if TextUtil.isNotEmpty accepts it, in the order
                // remark_name, nick_name, the IM name, and then the contactId itself.
                chatUserInfo != null && TextUtil.isNotEmpty(chatUserInfo.remark_name) -> chatUserInfo.remark_name
                chatUserInfo != null && TextUtil.isNotEmpty(chatUserInfo.nick_name) -> chatUserInfo.nick_name
                userInfo != null && TextUtil.isNotEmpty(userInfo.name) -> userInfo.name
                else -> contact.contactId
            }
            // Unlike the name, only null falls through here, so a non-null head_url wins even if
            // the IM account has an avatar.
            val avatar = chatUserInfo?.head_url ?: userInfo?.avatar
            if (avatar != null) {
                // "_100" is appended to whichever address was chosen.
                ImageLoaderUtil.with().loadImage(context, ivAvatar, "${avatar}_100", 0, R.mipmap.bg_head_woman_small)
            } else {
                // Set explicitly because a recycled view may still show the previous row's avatar.
                ivAvatar.setImageResource(R.mipmap.bg_head_woman_small)
            }
            tvContent.text = ImMessageManager.getContactShowContent(contact)
            tvTime.text = TimeUtil.getMsgShowTime(contact.time)
            nsvUnread.setNum(contact.unreadCount)
        }
    }

    interface Listener {
        fun onItemClick(contact: RecentContact)

        fun onDeleteClick(contact: RecentContact)
    }
}
