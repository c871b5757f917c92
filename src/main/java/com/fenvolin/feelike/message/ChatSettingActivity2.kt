/*
 * Shows chat settings for one other user and lets the viewer follow or unfollow, delete the
 * friend, block or unblock, and set a remark name, each through a server request. startAction puts
 * the target id in the intent; initData reads it and calls getUserInfo, which stores the returned
 * ChatUserInfo and then calls updateUserInfo to choose which rows and labels appear. Every
 * successful change request calls getUserInfo again, so the screen is always redrawn from a fresh
 * server snapshot rather than edited locally. Follow and remark changes also post events on RxBus.
 * Each subscription is bound to this activity's lifecycle through AutoDispose.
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
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.constant.FollowUserEvent
import com.fenvolin.feelike.constant.RemarkNameEvent
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.setting.FeeBackActivity
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.FollowUserResult
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.activity_chat_setting.*

class ChatSettingActivity2 : BaseActivity() {
    // Latest snapshot from the server; it stays null until the first getUserInfo result arrives.
    // The click handlers read it with !!, so they need that first fetch to have finished.
    private var chatUserInfo: ChatUserInfo? = null
    // Filled in initData; -1 is the getIntExtra default, so -1 means the intent carried no
    // "userId" extra.
    private var userId:Int? = -1

    companion object{
        /**
         * The "userId" extra key must match the key initData reads back.
         */
        fun startAction(context: Context,userId: Int) {
            val intent = Intent(context, ChatSettingActivity2::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvBarTitle.text = "设置"
        ivBack.setOnClickListener {
            finish()
        }
        llRemark.setOnClickListener {
        }
        llFriendBlack.setOnClickListener {
            // The current friend_status picks the action: when it equals FRIEND_STATUS_BLOCKED the
            // tap unblocks, and any other status starts the block flow with its confirmation
            // dialog.
            if(chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_BLOCKED) {
                onBlackClick(false)//解除拉黑
            } else {
                onBlackClick(true)//拉黑
            }
        }
        llFriend.setOnClickListener {
            onDeleteFriendClick()
        }
        llReport.setOnClickListener {
            // Opens FeeBackActivity with 1 and the chat partner's user_id.
            FeeBackActivity.startAction(this,1,chatUserInfo!!.user_id)
        }

        llFollow.setOnClickListener {
            // A follow_id above 0 counts as already following. For example, 12 opens the unfollow
            // confirmation, while 0 sends followUser at once with no dialog.
            if(chatUserInfo!!.follow_id > 0) {
                onUnFollowClick()
            } else {
                followUser()
            }
        }
        // The report row is hidden after its listener is attached, so that listener only runs if
        // something makes the row visible again.
        llReport.visibility = View.GONE
    }

    override fun initData() {
        userId = intent.getIntExtra("userId", -1)
        getUserInfo()
    }

    private fun getUserInfo() {
        // The let block runs for any non-null id, including -1, so a missing extra still sends a
        // request with -1.
        userId?.let {
            // The service call is followed by dispatchDefault, autoProcess and an AutoDispose
            // binding to this activity's lifecycle. Every request in this class uses the same
            // chain; only the endpoint and the onResult body change.
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .getChatUerInfoByUserId(it)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<ChatUserInfo>>() {
                    override fun onResult(t: BaseResult<ChatUserInfo>) {
                        // The result must be stored before updateUserInfo runs, because that
                        // method reads chatUserInfo.
                        chatUserInfo = t.data
                        updateUserInfo()
                    }
                })
        }

    }

    private fun updateUserInfo() {
        ImageLoaderUtil.with()
            .loadImage(
                this,
                ivUserAvatar,
                "",
                R.mipmap.unknown_head,
                R.mipmap.unknown_head
            )
        tv_show_name.text = ""
        tvShowName.text = ""
        // The follow row and its divider show only when follow_id is above 0, labelled for
        // unfollowing. With follow_id 0 both are hidden, and the row's text is still set to the
        // follow label.
        if(chatUserInfo!!.follow_id > 0) {
            tvFollow.text = "取消关注"
            llFollow.visibility = View.VISIBLE
            ll_folow_line.visibility = View.VISIBLE
        } else {
            tvFollow.text = "关注"
            llFollow.visibility = View.GONE
            ll_folow_line.visibility = View.GONE
        }

        // With friend_id above 0, the friend row stays visible only if the status equals
        // FRIEND_STATUS_FRIEND. The block label is chosen by whether the status is
        // FRIEND_STATUS_BLOCKED, but both branches hide the block row and its line.
        if(chatUserInfo!!.friend_id> 0) {
            llFriend.visibility = View.VISIBLE
            llFriend_line.visibility = View.VISIBLE
            if(chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_FRIEND) {
                llFriend.visibility = View.VISIBLE
                llFriend_line.visibility = View.VISIBLE
            }else {
                llFriend.visibility = View.GONE
                llFriend_line.visibility = View.GONE
            }
            if(chatUserInfo!!.friend_status == NormalUtil.FRIEND_STATUS_BLOCKED) {
                tvFriendBack.text = "解除拉黑"
                llFriendBlack.visibility = View.GONE
                line_friend_back_line.visibility = View.GONE
            } else {
                tvFriendBack.text = "拉黑"
                llFriendBlack.visibility = View.GONE
                line_friend_back_line.visibility = View.GONE
            }
        }else {
            // With no friend relation (friend_id 0 or below), every friend-related row and divider
            // is hidden.
            llFriend.visibility = View.GONE
            llFriend_line.visibility = View.GONE
            llFriendBlack.visibility = View.GONE
            line_friend_back_line.visibility = View.GONE
        }
    }

    // Builds a remark-name dialog that a touch outside it cannot dismiss. Confirm does nothing
    // while the input is empty; otherwise it closes the dialog before sending the name.
    fun onRemarkNameClick() {
        val contentView: View =
            LayoutInflater.from(this).inflate(R.layout.view_remark_name, null)
        val btnCancel = contentView.findViewById<View>(R.id.btnCancel)
        val btnConfirm = contentView.findViewById<View>(R.id.btnConfirm)
        val edtInput = contentView.findViewById<EditText>(R.id.edtInput)
        val normalDialog =
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false)
                .contentView(contentView).create()
        btnCancel.setOnClickListener {
            if (normalDialog != null) {
                normalDialog.dismiss()
            }
        }
        btnConfirm.setOnClickListener {
            if (edtInput.text.length > 0) {
                if (normalDialog != null) {
                    normalDialog.dismiss()
                }
                setRemarkName(edtInput.text.toString())
            }
        }
        normalDialog.show()
    }

    // Targets the user by friend_id, unlike the other requests here, which send user_id.
    fun setRemarkName(name: String) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .remarkUser(chatUserInfo!!.friend_id,name)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>) {
                    // getUserInfo is asynchronous, so the next line still reads the snapshot held
                    // before this refresh.
                    getUserInfo()
                    // Posts the user_id and the new name to RxBus subscribers.
                    RxBus.getInstance().send(RemarkNameEvent(chatUserInfo!!.user_id,name))
                }
            })
    }

    // The delete request runs only from the dialog's positive button; the negative button sends
    // nothing.
    fun onDeleteFriendClick() {
        val builder =
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false)
        val normalDialog = builder.message("确定删除好友？").negativeText("取消").positiveText("确定")
            .positiveListener { view -> deleteFriend() }.create()
        normalDialog.show()
    }

    fun deleteFriend() {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(chatUserInfo!!.user_id,0)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>) {
                    ToastUtils.showToast("已删除好友", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    getUserInfo()
                }
            })
    }

    // Only blocking asks for confirmation first; unblocking (addBlack false) goes straight to
    // remoreBlackUser.
    fun onBlackClick(addBlack: Boolean) {
        if (addBlack) {
            val builder =
                NormalDialog.Builder(this).isCancelableOnTouchOutside(false)
            val normalDialog =
                builder.message("确定拉黑此用户？").negativeText("取消").positiveText("确定")
                    .positiveListener { view -> addBlackUser() }.create()
            normalDialog.show()
        } else {
            remoreBlackUser()
        }
    }

    fun addBlackUser() {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(chatUserInfo!!.user_id,5)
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
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(chatUserInfo!!.user_id,4)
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
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .followUser(chatUserInfo!!.user_id)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<FollowUserResult>>() {
                override fun onResult(t: BaseResult<FollowUserResult>) {
                    // The event carries the user_id, true, and the _id from the response, so
                    // t.data must be non-null here.
                    RxBus.getInstance().send(FollowUserEvent(chatUserInfo!!.user_id,true,t.data._id))
                    // The 1 passed as the duration equals Toast.LENGTH_LONG.
                    ToastUtils.showToast(
                        "已关注",
                        1,
                        R.mipmap.icon_toast_right
                    )
                    getUserInfo()
                }
            })
    }

    fun unFollowUser() {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .unfollowUser(chatUserInfo!!.user_id)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>) {
                    // Unfollowing posts false with id 0, mirroring the follow event's shape.
                    RxBus.getInstance().send(FollowUserEvent(chatUserInfo!!.user_id,false,0))
                    ToastUtils.showToast(
                        "已取消关注",
                        1,
                        R.mipmap.icon_toast_right
                    )
                    getUserInfo()
                }
            })
    }

    // The unfollow request runs only after the user confirms in this dialog.
    fun onUnFollowClick() {
        val builder =
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false)
        val normalDialog =
            builder.message("确定不再关注此人？").negativeText("取消").positiveText("确定")
                .positiveListener { view -> unFollowUser() }.create()
        normalDialog.show()
    }

    // These overrides of BaseActivity hooks have empty bodies, so any call to them does nothing on
    // this screen.
    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
