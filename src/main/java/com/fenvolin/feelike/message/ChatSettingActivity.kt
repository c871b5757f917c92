/*
 * Shows the settings screen for one chat partner and runs that user's follow, remark-name,
 * delete-friend, block and report actions. initData picks where the data comes from: an "accid"
 * extra triggers a fetch of ChatUserInfo, otherwise a parcelled ChatUserInfo from the extras is
 * shown as is. updateUserInfo renders the shared chatUserInfo field. Each action sends one
 * AppDataService request whose onResult calls getUserInfo to refetch and re-render, so the screen
 * shows the server state after every change. Follow and remark changes are also posted on RxBus as
 * events.
 */
package com.fenvolin.feelike.message

import com.fenvolin.feelike.utils.NormalUtil
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.constant.FollowUserEvent
import com.fenvolin.feelike.constant.RemarkNameEvent
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.setting.FeeBackActivity
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.FollowUserResult
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_chat_setting.*

class ChatSettingActivity : BaseActivity() {

    // Feeds every view in updateUserInfo and every action. Handlers dereference it with !!, so
    // clicks expect it to have been set by initData or a finished fetch.
    private var chatUserInfo: ChatUserInfo? = null
    // Chat account id from the "accid" extra. When it is empty, getUserInfo fetches by
    // chatUserInfo.user_id instead.
    private var accid: String? = null
    // Read from the "is_del" extra, which only startAction3 sets to true.
    private var is_del:Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        tvBarTitle.text = "设置"

        ivBack.setOnClickListener {
            finish()
        }

        llRemark.setOnClickListener {
            onRemarkNameClick()
        }
        llFriendBlack.setOnClickListener {
            // status 5: user is blacklisted
            if (chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_BLOCKED) {
                // The user is currently blocked, so the row unblocks at once, without a
                // confirmation dialog.
                onBlackClick(false)
            } else {
                // Any other status, including a plain friend, takes the block path, which asks for
                // confirmation first.
                onBlackClick(true)
            }
        }
        llFriend.setOnClickListener {
            onDeleteFriendClick()
        }
        llReport.setOnClickListener {
            // Opens the feedback screen with 1 and this user's id.
            FeeBackActivity.startAction(this,1,chatUserInfo!!.user_id)
        }
        llFollow.setOnClickListener {
            // A positive follow_id is the case updateUserInfo labels as unfollow. Unfollowing asks
            // for confirmation, while following is sent immediately.
            if (chatUserInfo!!.follow_id > 0) {
                onUnFollowClick()
            } else {
                followUser()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun initData() {
        accid = intent.getStringExtra("accid")
        is_del = intent.getBooleanExtra("is_del",false)
        // Without an accid the screen relies on the caller's bundle (see startAction). If the
        // bundle holds no "chat_user_info" parcelable, chatUserInfo stays null and nothing is
        // rendered.
        if (TextUtil.isEmpty(accid)) {
            val bundle = intent.extras
            if (bundle != null) {
                chatUserInfo = bundle.getParcelable("chat_user_info")
                chatUserInfo?.let {
                    updateUserInfo()
                }
            }
        } else {
            getUserInfo()
        }
    }

    // Uses the same accid test as initData to choose the endpoint: by user id when only the
    // parcelled info is known, by accid otherwise. The request is bound to this activity's
    // lifecycle through AutoDispose, so it is disposed when that scope ends rather than updating a
    // finished screen.
    private fun getUserInfo() {
        if (TextUtil.isEmpty(accid)) {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .getChatUerInfoByUserId(chatUserInfo!!.user_id)
                    .dispatchDefault()
                    .autoProcess()
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(object : ApiObservable<BaseResult<ChatUserInfo>>() {
                        override fun onResult(t: BaseResult<ChatUserInfo>) {
                            // chatUserInfo is replaced as a whole, not merged, so later actions
                            // use the server's values.
                            chatUserInfo = t.data
                            updateUserInfo()
                        }
                    })
        } else {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .getChatUerInfo(accid!!)
                    .dispatchDefault()
                    .autoProcess()
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(object : ApiObservable<BaseResult<ChatUserInfo>>() {
                        override fun onResult(t: BaseResult<ChatUserInfo>) {
                            chatUserInfo = t.data
                            updateUserInfo()
                        }
                    })
        }
    }

    // Called after the first load and after every refresh; it reads only chatUserInfo and never
    // fetches.
    private fun updateUserInfo() {
        // The same default image is used as both the placeholder and the error image.
        ImageLoaderUtil.with().loadImage(this, ivUserAvatar, chatUserInfo!!.head_url, R.mipmap.image_avater_default_female, R.mipmap.image_avater_default_female)
        tv_show_name.text = chatUserInfo!!.nick_name
        // tv_show_name receives the nickname and tvShowName the remark name; the two ids differ
        // only in naming style.
        tvShowName.text = chatUserInfo!!.remark_name
        if (chatUserInfo!!.follow_id > 0) {
            tvFollow.text = "取消关注"
        } else {
            tvFollow.text = "关注"
        }
        // The delete-friend row shows only when a friend record exists and the status is friend or
        // blocked. For example, friend_id 3 with any other status hides it, and so does friend_id
        // 0 with any status.
        if (chatUserInfo!!.friend_id > 0) {
            llFriend.visibility = View.VISIBLE
            llFriend_line.visibility = View.VISIBLE
            if (chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_FRIEND
                    || chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_BLOCKED) {
                llFriend.visibility = View.VISIBLE
                llFriend_line.visibility = View.VISIBLE
            } else {
                llFriend.visibility = View.GONE
                llFriend_line.visibility = View.GONE
            }
        } else {
            llFriend.visibility = View.GONE
            llFriend_line.visibility = View.GONE
        }

        // The block row is visible in both branches; only its label switches between unblock and
        // block.
        if (chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_BLOCKED) {
            tvFriendBack.text = "解除拉黑"
            llFriendBlack.visibility = View.VISIBLE
            line_friend_back_line.visibility = View.VISIBLE
        } else {
            tvFriendBack.text = "拉黑"
            llFriendBlack.visibility = View.VISIBLE
            line_friend_back_line.visibility = View.VISIBLE
        }
    }

    fun onRemarkNameClick() {
        // Builds the remark dialog from a custom view. The cancel and confirm buttons are looked
        // up by ids from the uikit library's R class.
        val view = LayoutInflater.from(this).inflate(R.layout.view_remark_name, null)
        val btnCancel = view.findViewById<View>(com.netease.nim.uikit.R.id.btnCancel)
        val btnConfirm = view.findViewById<View>(com.netease.nim.uikit.R.id.btnConfirm)
        val edtInput = view.findViewById<EditText>(R.id.edtInput)
        var dialog = NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .contentView(view)
                .create()
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnConfirm.setOnClickListener {
            // Empty input keeps the dialog open and sends nothing. Whitespace-only text is not
            // empty, so it is sent.
            if (edtInput.text.isNotEmpty()) {
                dialog?.dismiss()
                setRemarkName(edtInput.text.toString())
            }
        }
        dialog.show()
    }

    // The remark is keyed by friend_id, not user_id, so it needs a friend record.
    fun setRemarkName(name: String) {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .remarkUser(chatUserInfo!!.friend_id, name)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        // getUserInfo is asynchronous. The event below is therefore posted with
                        // the current chatUserInfo's user_id and the name just entered, before the
                        // refreshed info arrives.
                        getUserInfo()
                        RxBus.getInstance().send(RemarkNameEvent(chatUserInfo!!.user_id, name))
                    }

                })
    }

    // Deletion runs only after the positive button is pressed. Cancelling, or touching outside the
    // dialog, does nothing.
    fun onDeleteFriendClick() {
        NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("确定删除好友？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener {
                    deleteFriend()
                }
                .create().show()
    }

    // Sends processUserApply for this user with code 0. The same endpoint, with 5 and 4, backs
    // addBlackUser and remoreBlackUser.
    fun deleteFriend() {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .processUserApply(chatUserInfo!!.user_id, 0)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        // Shows a toast, then refetches. If the new status no longer qualifies,
                        // updateUserInfo hides the friend row.
                        ToastUtils.showToast("已删除好友", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        getUserInfo()
                    }

                })
    }

    // Adding to the blacklist goes through a confirmation dialog; removing from it does not.
    fun onBlackClick(addBlack: Boolean) {
        if (addBlack) {
            NormalDialog.Builder(this)
                    .isCancelableOnTouchOutside(false)
                    .message("确定拉黑此用户？")
                    .negativeText("取消")
                    .positiveText("确定")
                    .positiveListener {
                        addBlackUser()
                    }
                    .create().show()
        } else {
            remoreBlackUser()
        }
    }

    fun addBlackUser() {
        // Same request shape as deleteFriend, but with code 5, the value the click handler
        // compares against FRIEND_STATUS_BLOCKED.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .processUserApply(chatUserInfo!!.user_id, 5)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        ToastUtils.showToast("已拉黑", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        getUserInfo()
                    }

                })
    }

    fun remoreBlackUser() {
        // Same request with code 4. After the refresh, the block row's label returns to block
        // unless the server still reports status 5.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .processUserApply(chatUserInfo!!.user_id, 4)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        ToastUtils.showToast("已解除拉黑", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        getUserInfo()
                    }

                })
    }

    fun followUser() {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .followUser(chatUserInfo!!.user_id)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<FollowUserResult>>() {
                    override fun onResult(t: BaseResult<FollowUserResult>) {
                        // The event carries the follow record id from the response. The unfollow
                        // event sends 0 in that slot.
                        RxBus.getInstance().send(FollowUserEvent(chatUserInfo!!.user_id, true, t.data._id))
                        ToastUtils.showToast("已关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        getUserInfo()
                    }
                })
    }

    fun unFollowUser() {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .unfollowUser(chatUserInfo!!.user_id)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        // Posted before the refetch completes, so listeners hear of the unfollow
                        // even if the refresh request fails.
                        RxBus.getInstance().send(FollowUserEvent(chatUserInfo!!.user_id, false, 0))
                        ToastUtils.showToast("已取消关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        getUserInfo()
                    }
                })
    }

    fun onUnFollowClick() {
        // Confirmation for unfollowing; unFollowUser runs only on the positive button.
        NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("确定不再关注此人？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener {
                    unFollowUser()
                }
                .create().show()
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    companion object {
        /**
         * Expects a bundle with a "chat_user_info" parcelable and no accid, so the screen renders
         * from it without an initial fetch.
         */
        fun startAction(context: Context, bundle: Bundle) {
            val intent = Intent(context, ChatSettingActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Passes only an accid, so initData fetches the user info before anything is shown.
         */
        fun startAction2(context: Context, accid: String) {
            val intent = Intent(context, ChatSettingActivity::class.java)
            intent.putExtra("accid", accid)
            context.startActivity(intent)
        }

        /**
         * Same as startAction2, but also sets is_del to true.
         */
        fun startAction3(context: Context, accid: String) {
            val intent = Intent(context, ChatSettingActivity::class.java)
            intent.putExtra("accid", accid)
            intent.putExtra("is_del",true)
            context.startActivity(intent)
        }
    }
}
