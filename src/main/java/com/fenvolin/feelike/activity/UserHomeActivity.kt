/*
 * Shows another user's profile page with a feed of that user's posts, plus follow, friend, chat,
 * share and more-menu actions. initData reads the userId extra, registers observers on
 * UserHomeViewModel and passes the id to it. Each time the profile arrives, the header buttons are
 * refreshed and, if the feed is still empty, page 1 of the posts is fetched through Retrofit.
 * Load-more then pages through the posts 20 at a time. onResume reloads the profile every time the
 * page becomes visible. The share, more-menu and post callbacks either call the view model, often
 * behind a confirmation dialog, or start other activities.
 */
package com.fenvolin.feelike.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.loadMoreFailed
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.ui.DynamicDetailActivity
import com.fenvolin.feelike.circle.ui.DynamicImageBrowserActivity
import com.fenvolin.feelike.circle.ui.TopLinearLayoutManager
import com.fenvolin.feelike.circle.viewbinder.ComplexAdapter
import com.fenvolin.feelike.manager.UserShareDelegate
import com.fenvolin.feelike.message.ChatActivity
import com.fenvolin.feelike.message.ChatSettingActivity
import com.fenvolin.feelike.message.ChatSettingActivity2
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.setting.FeeBackActivity
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.ui.dialog.UserShareDialog
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.utils.StatusBarUtils
import com.fenvolin.feelike.viewbinder.UserHomePhotoAdapter
import com.fenvolin.feelike.viewbinder.UserHomeQuestionAdapter
import com.fenvolin.feelike.viewmodel.UserHomeViewModel
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_user_home.*

class UserHomeActivity : BaseActivity(), UserShareDialog.OnShareClickListener,
    UserShareDialog.OnMoreClickListener, OnDynamicClickListener {

    companion object {
        /**
         * The id is stored under the "userId" extra, which initData reads back with a default of
         * 0.
         */
        fun startAction(context: Context, userId: Int) {
            val intent = Intent(context, UserHomeActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }

    // Filled from the intent in initData. A value of 0 or less makes getDynamicList use the loaded
    // profile's _id instead.
    private var userId = 0
    private var mLayoutManager: LinearLayoutManager? = null

    private var questionAdapter: UserHomeQuestionAdapter? = null
    private var photoAdapter: UserHomePhotoAdapter? = null
    private var shareDelegate: UserShareDelegate? = null
    private var mNormalDialog: NormalDialog? = null

    private var userInfo: UserInfoDetailBean? = null
    // Set to 1 by refreshUserUi when the profile _id is -2 or -3, otherwise 0. It decides where
    // the more button leads and whether the feed is loaded.
    private var isDel = 0

    private lateinit var viewModel: UserHomeViewModel
    private lateinit var dynamicAdapter: ComplexAdapter

    // Reset to 1 on refresh and incremented before each load-more request. On a failed request it
    // is replaced by the value loadMoreFailed returns.
    protected var currentPage = 1

    // Calls showAuthDialog, which reloads the profile, so returning to this page re-runs the
    // userInfo observer in initData.
    override fun onResume() {
        super.onResume()
        showAuthDialog()
    }

    override fun showDialog() {
    }

    override fun hideDialog() {

    }

    override fun isFull(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_home
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView(savedInstanceState: Bundle?) {
        // The status bar height becomes the top margin of llTopBar, so the top bar sits below the
        // status bar in this full-screen layout.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        Log.i("*** Layoutdemo :: ", "StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + statusBarHeight)

        val llSearchLayout:LinearLayout? = findViewById(R.id.llTopBar)
        val params:LinearLayout.LayoutParams
        params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, statusBarHeight, 0, 0)
        // This replaces the view's whole layout params, not only its margin, and the !! throws if
        // llTopBar is absent from the layout.
        llSearchLayout!!.layoutParams = params

        val vm = ViewModelProvider(this)[UserHomeViewModel::class.java]
        viewModel = vm
        tvAddFriend.setOnClickListener {
            userInfo?.let {
                // The button's text is the state: refreshUserUi sets it to "聊天" only for a
                // confirmed friend. Any other text starts the add-friend checks. Nothing happens
                // before the profile has loaded.
                if (TextUtil.equals(tvAddFriend.text.toString(), "聊天")) {
                    ChatActivity.startThis(this, it.accid, SessionTypeEnum.P2P)
                } else {
                    onAddFriendClick()
                }
            }
        }

        tvFollow.setOnClickListener {
            // The label is kept in sync by refreshUserUi and the followUserState observer, so any
            // text other than "关注" means the user is already followed.
            if (tvFollow.text.toString() == "关注") {
                viewModel.followUser()
            } else {
                onUnFollowClick()
            }
        }

        mLayoutManager = TopLinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager

        dynamicAdapter = ComplexAdapter(this)
        recyclerView.adapter = dynamicAdapter
        ivMoreHeader.setOnClickListener {
            // For banned or cancelled accounts, the raw userId goes to ChatSettingActivity2.
            // Otherwise the settings page opens only once a profile with a positive _id has
            // loaded, and it is passed the accid.
            if (isDel == 1) {
                ChatSettingActivity2.startAction(this@UserHomeActivity, userId)
            } else {
                userInfo?.let {
                    if (it._id > 0) {
                        ChatSettingActivity.startAction2(this@UserHomeActivity, it.accid)
                    }
                }
            }
        }
        ivBack.setOnClickListener {
            finish()
        }

        ivShare.setOnClickListener {
            // The delegate is created on the first tap and reused for later taps.
            if (shareDelegate == null) {
                shareDelegate = UserShareDelegate()
            }
            shareDelegate!!.showShareDialog(this, this)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // fake_tab_view is visible only while scrolling down (dy > 0). Scrolling up, or a
                // scroll with dy of 0, hides it.
                if (dy > 0) {
                    fake_tab_view.visibility = View.VISIBLE
                } else {
                    fake_tab_view.visibility = View.GONE
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        recyclerView.itemAnimator?.let {
            // A change duration of 0 makes item updates redraw without the change animation.
            it.changeDuration = 0
        }
        refreshLayout.setOnRefreshListener {
            // Restarts paging from the first page, though refresh is disabled at the end of
            // initView.
            currentPage = 1
            getDynamicList(currentPage)
        }

        refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request. If the request fails, onError rolls
            // currentPage back through loadMoreFailed.
            currentPage++
            getDynamicList(currentPage)
        }

        dynamicAdapter.setOnDynamicClickListener(this)
        // Pull-to-refresh stays off. The first page is requested from the userInfo observer
        // instead.
        refreshLayout.setEnableRefresh(false)
    }

    // Requests one page of 20 posts by the given page number for the profile owner. If no userId
    // was passed, it falls back to userInfo._id, which throws when the profile has not loaded yet.
    open protected fun getDynamicList(page: Int) {
        var id = this.userId
        if (id <= 0) {
            id = userInfo!!._id
        }
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getDynamicList(page, 20, 0, null, id)
            .autoProcess()
            .dispatchDefault()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<SimpleDynamicBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<SimpleDynamicBean>>) {
                    // Page 1 replaces the adapter's list, and any later page is appended. The
                    // matching refresh or load-more indicator is closed in each case.
                    if (page == 1) {
                        refreshLayout.finishRefresh()
                        dynamicAdapter.datas = t.data.datas
                    } else {
                        refreshLayout.finishLoadMore()
                        dynamicAdapter.addDatas((t.data.datas))
                    }
                    // Paging stops once the adapter holds as many items as the server's total
                    // count. For example, with count 45, pages 1 and 2 give 40 items, so load-more
                    // stays on, and page 3 brings 45 and turns it off.
                    if (dynamicAdapter.getItemCount() >= t.data.count) {
                        refreshLayout.setNoMoreData(true)
                        refreshLayout.setEnableLoadMore(false)
                    } else {
                        refreshLayout.setNoMoreData(false)
                        refreshLayout.setEnableLoadMore(true)
                    }
                    if (dynamicAdapter.getItemCount() <= 0) {
                        if (userId <= 0) {
                            userInfo!!._id
                        }
                        UserInfoManager.getInstance().myInfo._id
                    }
                    // After the first page is shown, the list scrolls back to the top.
                    if (page == 1) {
                        recyclerView.smoothScrollToPosition(0)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // currentPage becomes whatever loadMoreFailed returns for the failed page and
                    // the current page value.
                    currentPage = refreshLayout.loadMoreFailed(page, currentPage)
                }
            })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        // Every profile emission is stored and handed to the adapter before the header is
        // refreshed. Because refreshUserUi sets isDel first, a banned or cancelled account never
        // triggers the feed request. If posts are already shown, load-more is turned off instead.
        viewModel.userInfo.observe(this, Observer {
            userInfo = it
            dynamicAdapter.setUserInfo(userInfo)
            dynamicAdapter.setViewModel(viewModel)

            refreshUserUi(it)
            if (dynamicAdapter.datas.size == 0 && isDel != 1) {
                getDynamicList(currentPage)
            } else {
                refreshLayout.setEnableLoadMore(false)
            }
        })
        // A true state shows "取消关注", so the next tap on tvFollow asks for confirmation and
        // unfollows.
        viewModel.followUserState.observe(this, Observer {
            if (it) {
                tvFollow.text = "取消关注"
            } else {
                tvFollow.text = "关注"
            }
        })

        // The id is read only after both observers are registered, then handed to the view model.
        userId = intent.getIntExtra("userId", 0)
        viewModel.setUserId(userId)
    }

    // Puts the message in the empty view and hides the bottom action bar, leaving the header
    // visible.
    fun setUserDisable(msg: String) {
        tv_empty.visibility = View.VISIBLE
        tv_empty.text = msg
        llBottom.visibility = View.GONE
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun refreshUserUi(userInfo: UserInfoDetailBean?) {
        userInfo ?: return
        // An id of -2 marks a banned account, -3 a cancelled one
        if (userInfo._id == -2 || userInfo._id == -3) {
            // isDel = 1 also keeps initData from fetching the feed and sends the more button to
            // ChatSettingActivity2.
            isDel = 1
            if (userInfo._id == -2) {
                setUserDisable("该用户已被封禁")
            } else {
                setUserDisable("该用户已注销")
            }
            return
        }
        // A normal account clears the flag and hides any earlier ban or cancel message.
        isDel = 0
        tv_empty.visibility = View.GONE
        // The display name is the friend remark if set, else name, else nick_name. For example, an
        // empty remark and a name of "A" shows "A".
        val remarkName: String? = if (userInfo.friend_remark_name.isNullOrEmpty()) {
            userInfo.name
        } else {
            userInfo.friend_remark_name
        }
        val name = if (remarkName.isNullOrEmpty()) {
            userInfo.nick_name
        } else {
            remarkName
        }

        tvUserNameHeader.text = name
        // Chat is offered only when friend_id is positive and NormalUtil.isFriend accepts
        // friend_status. Otherwise the button offers the add-friend quiz.
        if (userInfo.friend_id > 0 && NormalUtil.isFriend(userInfo.friend_status)) {
            tvAddFriend.text = "聊天"
        } else {
            tvAddFriend.text = "答题加好友"
        }
        if (userInfo.follow_id > 0) {
            tvFollow.text = "取消关注"
        } else {
            tvFollow.text = "关注"
        }
    }

    // Asks the server to make the given post public, using the post's _id and fuser_id. A success
    // toast or the server's message is shown.
    override fun onGoPublishUser(bean: SimpleDynamicBean) {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .publishMe(bean._id, bean.fuser_id)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    // The !! throws if a null result is delivered.
                    if (t!!.isSuccess) {
                        ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    } else {
                        ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                    }
                }
            })
    }

    override fun shareToFriend() {
    }

    override fun shareToCircle() {
    }

    // Unlike the tvFollow button, following from this callback needs no confirmation.
    override fun onFollowClick() {
        viewModel.followUser()
    }

    // If the target has answer_auth 1, the current user must first pass education verification,
    // with a separate dialog while the review is pending. After that, answer_photo 1 also requires
    // isLiveIdentify. For example, answer_auth 0, answer_photo 1 and no live check shows the
    // cover-photo dialog. Any other case opens FriendApplyActivity. userInfo must be non-null
    // here.
    override fun onAddFriendClick() {
        if (userInfo!!.answer_auth == 1) {
            if (!UserInfoManager.getInstance().myInfo.isEducationIdentify) {
                if (UserInfoManager.getInstance().myInfo.isEducationIdentify_ing) {
                    NormalDialog.Builder(this)
                        .isCancelableOnTouchOutside(false)
                        .setType(2)
                        .singlePositiveButton(true)
                        .positiveText("知道了").positiveListener { }
                        .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                        .message("您的身份和学历认证正在审核中，审核通过后即可开始交友。")
                        .create()
                        .show()
                    return
                } else {
                    NormalDialog.Builder(this)
                        .setType(2)
                        .isCancelableOnTouchOutside(false)
                        .singlePositiveButton(true)
                        .positiveText("知道了").positiveListener { }
                        .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                        .message("对方暂不接受未完成身份和学历认证的用户答题。")
                        .create()
                        .show()
                    return
                }
            }
            if (userInfo!!.answer_photo == 1) {
                if (UserInfoManager.getInstance().myInfo.isLiveIdentify) {
                    FriendApplyActivity.startAction(this, userInfo!!._id)
                } else {
                    NormalDialog.Builder(this)
                        .setType(2)
                        .isCancelableOnTouchOutside(false)
                        .singlePositiveButton(true)
                        .positiveText("知道了").positiveListener { }
                        .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                        .message("对方暂不接受未进行封面照认证的用户答题。")
                        .create()
                        .show()
                    return
                }
            } else {
                FriendApplyActivity.startAction(this, userInfo!!._id)
            }
        } else {
            if (userInfo!!.answer_photo == 1) {
                if (UserInfoManager.getInstance().myInfo.isLiveIdentify) {
                    FriendApplyActivity.startAction(this, userInfo!!._id)
                } else {
                    NormalDialog.Builder(this)
                        .setType(2)
                        .isCancelableOnTouchOutside(false)
                        .singlePositiveButton(true)
                        .positiveText("知道了").positiveListener { }
                        .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                        .message("对方暂不接受未进行封面照认证的用户答题。")
                        .create()
                        .show()
                }
            } else {
                FriendApplyActivity.startAction(this, userInfo!!._id)
            }
        }
    }

    // Unfollowing happens only after the user confirms, and cancel leaves the state unchanged.
    override fun onUnFollowClick() {
        NormalDialog.Builder(this)
            .message("确定不再关注此人？")
            .isCancelableOnTouchOutside(false)
            .negativeText("取消")
            .positiveText("确定").positiveListener {
                viewModel.unFollowUser()
            }.create().show()
    }

    override fun onDeleteFriendClick() {
        NormalDialog.Builder(this)
            .message("确定删除好友？")
            .isCancelableOnTouchOutside(false)
            .negativeText("取消")
            .positiveText("确定")
            .positiveListener {
                viewModel.deleteFriend()
            }
            .create().show()
    }

    // Adding to the blacklist needs confirmation, but removing from it runs immediately.
    override fun onBlackClick(addBlack: Boolean) {
        if (addBlack) {
            NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("确定拉黑此用户？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveListener {
                    viewModel.addBlackUser()
                }
                .create().show()
        } else {
            viewModel.remoreBlackUser()
        }
    }

    // Opens the feedback page with type 1 and the profile's id, and does nothing before the
    // profile loads.
    override fun onReportClick() {
        userInfo?.let {
            FeeBackActivity.startAction(this, 1, it._id)
        }
    }

    // Builds a custom remark-name dialog. Confirming with an empty field does nothing and keeps
    // the dialog open, while any non-empty text, even spaces, is sent to the view model.
    override fun onRemarkNameClick() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.view_remark_name, null)
        val btnCancel: View = view.findViewById(R.id.btnCancel)
        val btnConfirm: View = view.findViewById(R.id.btnConfirm)
        val edtInput: EditText = view.findViewById(R.id.edtInput)
        val dialog = NormalDialog.Builder(this)
            .contentView(view)
            .isCancelableOnTouchOutside(false)
            .create()
        // The dialog is built before these listeners, so both buttons can dismiss the same
        // instance.
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }
        btnConfirm.setOnClickListener {
            if (edtInput.text.length > 0) {
                dialog?.dismiss()
                viewModel.setRemarkName(edtInput.text.toString())
            }
        }
        dialog.show()
    }

    override fun onGoUserDetail(userId: Int) {

    }

    override fun onItemClick(bean: SimpleDynamicBean) {
        DynamicDetailActivity.startAction(this, bean)
    }

    override fun onPhotoClick(position: Int, data: List<CommonContentBean>) {
        // Opens the image browser at the tapped position. The list is cast to ArrayList for the
        // browser's parameter.
        DynamicImageBrowserActivity.actionStart(this, data as ArrayList<CommonContentBean?>, position, false)
    }

    override fun onCommentClick(bean: SimpleDynamicBean) {
        DynamicDetailActivity.startAction(this, bean)
    }

    override fun onMoreClick(bean: SimpleDynamicBean) {

    }

    // Reloads the profile and compares the signed-in user's id with userId. On the user's own
    // page, the bottom bar and more button are hidden. This relies on viewModel having been
    // assigned in initView.
    private fun showAuthDialog() {
        viewModel.loadUserInfo()
        if (UserInfoManager.getInstance().myInfo._id == userId) {
            llBottom.visibility = View.GONE
            ivMoreHeader.visibility = View.GONE
        } else {
            llBottom.visibility = View.VISIBLE
            ivMoreHeader.visibility = View.VISIBLE
        }
    }
}
