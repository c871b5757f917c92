/*
 * Shows the recent-conversation list for the NIMClient chat session and keeps it in step with
 * ImMessageManager and the login state. initData registers this fragment as an ImObserver and asks
 * for recent contacts. Each list that arrives through onContactListGet fills the adapter and
 * starts one chat-user-info request per non-system contact, and the results are stored in
 * NormalDataManager. Opening a chat records the contact so onStart can re-fetch it on return. A
 * separate online-status observer logs the user out when the account is kicked, and onDestroy
 * unregisters both observers.
 */
package com.fenvolin.feelike.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseFragment
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.utils.NotificationUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class MessageFragment : BaseFragment(), ImMessageManager.ImObserver, MessageListAdapter.Listener {
    private lateinit var adapter: MessageListAdapter

    /**
     * Set by onItemClick just before ChatActivity opens. onStart reads it once and clears it, so
     * the returned-to conversation is re-fetched a single time.
     */
    private var currentContact: RecentContact? = null;

    /**
     * Holds the same instance passed to observeOnlineStatus, because unregistering in onDestroy
     * needs that exact object.
     */
    private var onlineStatusObserver: Observer<StatusCode>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_list
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    override fun initView(view: View?) {
        // The banner is shown in onResume only while notifications are off. getContext()!! throws
        // if the fragment is detached when the click arrives.
        requireView().findViewById<LinearLayout>(R.id.llMyMessageOpenIf).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                NotificationUtil.setNotification(getContext()!!);
            }
        })
        // adapter is lateinit and is first assigned here. Any onContactListGet or updateEmpty call
        // before initView would throw.
        adapter = MessageListAdapter(getContext()!!, this)
        requireView().findViewById<RecyclerView>(R.id.rvMessageList).layoutManager =
            LinearLayoutManager(getContext())
        requireView().findViewById<RecyclerView>(R.id.rvMessageList).adapter = adapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The fragment subscribes before requesting contacts so the result callback reaches it.
        // When IM is not logged in yet, the list comes later through syncMessageComplete.
        ImMessageManager.getInstance().subscribeIm(this)
        if (ImMessageManager.getInstance().isLogin()) {
            ImMessageManager.getInstance().getRecentContact()
        }
        val observer = object: Observer<StatusCode> {
            override fun onEvent(t: StatusCode?) {
                // wontAutoLogin marks statuses the SDK does not recover from by itself. Of those,
                // only the two kick-out statuses log out and return to LoginActivity. A null event
                // throws on t!!.
                if (t!!.wontAutoLogin()) {
                    if (t == StatusCode.KICKOUT || t == StatusCode.KICK_BY_OTHER_CLIENT ) {
                        showErrorToast("已在其它端登录")
                        UserInfoManager.getInstance().logout()
                        startActivity(Intent(getContext(), LoginActivity::class.java))
                        MActivityManager.getActivityManager()
                            .removeAllIgnore(LoginActivity::class.java)
                    }
                }
            }
        }
        onlineStatusObserver = observer
        // Passing true registers the observer, and onDestroy passes false with the same instance
        // to remove it.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(observer, true);
    }

    override fun onDestroy() {
        onlineStatusObserver?.let {
            NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(it, false)
        }
        onlineStatusObserver = null
        ImMessageManager.getInstance().unSubscribeIm(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The banner is hidden when notifications are enabled and shown otherwise, including when
        // there is no context. requireView throws if the view is already gone.
        if (getContext() != null) {
            if (NotificationUtil.isNotificationEnabled(getContext()!!)) {
                requireView().findViewById<LinearLayout>(R.id.llMyMessageOpenIf).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llMyMessageOpenIf).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llMyMessageOpenIf).visibility = View.VISIBLE
        }
    }

    override fun onMessageCustomNotification() {
    }

    override fun onMessageRevoke(message: IMMessage?) {
    }

    override fun onMessageReceive(messages: MutableList<IMMessage>?) {

    }

    override fun onMessageChange(message: IMMessage?, delete: Boolean) {
    }

    /**
     * After message sync finishes, the contact list is requested again.
     */
    override fun syncMessageComplete() {
        ImMessageManager.getInstance().getRecentContact()
    }

    override fun loginFail(message: String?) {
    }

    /**
     * isAll true replaces the adapter's list and false appends to it. The user-info sync is posted
     * to the main looper, so the adapter update and empty check run before the info requests
     * start.
     */
    override fun onContactListGet(isAll: Boolean, list: MutableList<RecentContact>?) {
        doSyncChatUserInfo(list)
        if (isAll) {
            adapter.setContactList(list)
        } else {
            adapter.addContactList(list)
        }
        updateEmpty()
    }

    fun onMessageAttachmentDown(success: Boolean, message: IMMessage?) {

    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    /**
     * Returning from a chat refreshes that contact through getContact. When IM is not logged in,
     * login is retried with the stored accId and accToken.
     */
    override fun onStart() {
        super.onStart()
        if (currentContact != null) {
            ImMessageManager.getInstance()
                .getContact(currentContact!!.contactId, currentContact!!.sessionType)
            currentContact = null
        }

        if (!ImMessageManager.getInstance().isLogin()) {
            ImMessageManager.getInstance().login(UserInfoManager.getInstance().accId, UserInfoManager.getInstance().accToken)
        }
    }

    override fun onItemClick(contact: RecentContact) {
        getContext()?.let {
            currentContact = contact
            ChatActivity.startThis(it, contact);
        }

    }

    /**
     * The contact is removed from the IM manager and from the adapter, and then the empty view is
     * re-evaluated.
     */
    override fun onDeleteClick(contact: RecentContact) {
        ImMessageManager.getInstance().deleteContact(contact)
        adapter.deleteContact(contact)
        updateEmpty()
    }

    /**
     * Counts only the first two rows. The empty view shows for 0 rows, for 1 system row, or for 2
     * system rows; [system, user] hides it. With 3 or more rows it is hidden even if every row is
     * a system message.
     */
    private fun updateEmpty() {
        if (adapter.itemCount == 0) {
            requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.VISIBLE
        } else if (adapter.itemCount < 3) {
            if (adapter.itemCount == 1) {
                if (ImMessageManager.isSystemMsg(adapter.getRecentContact(0))) {
                    requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.GONE
                }
            } else {
                if (ImMessageManager.isSystemMsg(adapter.getRecentContact(0))) {
                    if (ImMessageManager.isSystemMsg(adapter.getRecentContact(1))) {
                        requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.GONE
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.GONE
        }
    }

    private fun doSyncChatUserInfo(list: MutableList<RecentContact>?) {
        // Posting defers the sync until the current callback has returned.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                syncChatUserInfo(list)
            }
        })
    }

    private fun syncChatUserInfo(list: MutableList<RecentContact>?) {

        // System-message contacts are skipped. Every other contact triggers its own request, so a
        // list of 5 user contacts issues 5 calls.
        if (list != null && list.size > 0) {
            for (contact in list) {
                if (!ImMessageManager.isSystemMsg(contact)) {
                    getUserChatInfo(contact.contactId)
                }
            }
        }
        // The redraw happens once, a fixed 1000 ms after the requests are started. It does not
        // wait for their responses, and onResult does not redraw the list itself.
        Handler(Looper.getMainLooper()).postDelayed(object :Runnable {
            override fun run() {
                adapter.notifyDataSetChanged()
            }
        }, 1000)
    }

    private fun getUserChatInfo(accId: String) {
        // The request is bound to this fragment's lifecycle through AutoDispose. Only the success
        // path is handled here: the data is stored under accId in NormalDataManager for the
        // adapter to read.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getChatUerInfo(accId).dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(
                object : ApiObservable<BaseResult<ChatUserInfo>>() {
                    override fun onResult(t: BaseResult<ChatUserInfo>) {
                        NormalDataManager.getInstance().setChatUserInfo(accId, t.data)
                    }
                })
    }
}
