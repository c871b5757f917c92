package com.fenvolin.feelike.message

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cunoraz.gifview.library.GifView
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.JPopupWindow
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.base.FeeLikeApp
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.ui.DynamicDetailActivity
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.setting.FeeBackActivity
import com.fenvolin.feelike.user.activity.FriendApplyProcessActivity
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.user.activity.LiveVerifyActivity
import com.fenvolin.feelike.user.activity.MyFansFollowListActivity
import com.fenvolin.feelike.user.activity.MyFriendListActivity
import com.fenvolin.feelike.user.activity.MyQuestionActivity
import com.fenvolin.feelike.utils.BadgeUtil
import com.fenvolin.feelike.utils.NotificationUtil
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.IconTextItem
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nim.uikit.business.session.actions.ImageAction
import com.netease.nim.uikit.business.session.actions.LocationAction
import com.netease.nim.uikit.business.session.actions.VideoAction
import com.netease.nim.uikit.business.session.audio.MessageAudioControl
import com.netease.nim.uikit.business.session.emoji.EmojiManager
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.module.ModuleProxy
import com.netease.nim.uikit.common.util.string.StringUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class ChatActivity : BaseActivity(),
    ImMessageManager.ImObserver,
    ModuleProxy,
    IEmoticonSelectedListener,
    IAudioRecordCallback,
    PhotoSelectUtil.SelectAlbumListener {

    internal var uiHandler: Handler? = null
    private var sessionId: String? = null
    private var sessionType: SessionTypeEnum? = null
    private lateinit var viewModel: ChatViewModel
    private lateinit var showEmojiRunnable: Runnable
    private lateinit var showTextRunnable: Runnable
    private lateinit var showMoreFuncRunnable: Runnable
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var msgAdpater: ChatAdapter
    private var audioMessageHelper: AudioRecorder? = null
    internal var touched = false//是否按下语音录制按钮
    internal var touchedDownX: Float = 0f
    internal var touchedDownY: Float = 0f
    internal var touchedMoveX: Float = 0f
    internal var touchedMoveY: Float = 0f
    private var started = false//是否开始了录制
    private var cancelled = false//是否需要取消发送录音
    private var rvTouchDownY: Float = 0f
    private var rvTouchMoveY: Float = 0f
    private var isKeyboardShowed: Boolean = false
    private var haveHideKeyBoard: Boolean = false
    private var isSystemMsg: Boolean = false
    private var moveTime: Long = 0
    var is_down_up_all = false
    private var actionPanelBottomLayout: View? = null
    var is_max_time = false

    override fun hideDialog() {
    }

    override fun showDialog() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun isShouldHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        return false
    }

    @SuppressLint("LongLogTag")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBarRight).setImageResource(R.mipmap.icon_chat_setting)
        findViewById<ImageView>(R.id.ivBarRight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBarRight).setOnClickListener {
            sessionId?.let { it1 ->
                ChatSettingActivity.startAction2(this@ChatActivity, it1)
            }
        }

        findViewById<LinearLayout>(R.id.llMyMessageOpenIf).setOnClickListener {
            NotificationUtil.setNotification(this)
        }

        // Created on the UI thread, so posted runnables run on the main looper.
        uiHandler = Handler()

        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        showTextRunnable = Runnable { showInputMethod(findViewById(com.fenvolin.feelike.R.id.edtInput)) }

        showEmojiRunnable = Runnable { showEmojiLayout() }

        showMoreFuncRunnable = Runnable { showActionPanelLayout() }

        layoutManager = LinearLayoutManager(this@ChatActivity)
        findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView).layoutManager = layoutManager

        msgAdpater = ChatAdapter(this@ChatActivity, findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView), null)
        findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView).adapter = msgAdpater

        // Paired with unSubscribeIm in onDestroy.
        ImMessageManager.getInstance().subscribeIm(this)

        msgAdpater.setChatMsgProcessListener(object : ChatMsgProcessListener {
            override fun onUserClick(message: IMMessage?) {
                if (viewModel.getUserInfo() != null && !isSystemMsg) {
                    // Tapping an incoming avatar opens the peer's profile; an outgoing one opens
                    // the user's own. Nothing happens in the system session or before user info
                    // has loaded.
                    if (message?.getDirect() == MsgDirectionEnum.In) {
                        UserHomeActivity.startAction(this@ChatActivity, viewModel.getUserInfo()!!.user_id)
                    } else {
                        UserHomeActivity.startAction(this@ChatActivity, UserInfoManager.getInstance().myInfo._id)
                    }
                }

            }

            override fun onUserToClick(message: IMMessage?) {
                if (viewModel.getUserInfo() != null && !isSystemMsg) {
                    UserHomeActivity.startAction(this@ChatActivity, viewModel.getUserInfo()!!.user_id)
                }
            }

            override fun onReCallClick(message: IMMessage?) {
                if (message != null && message.localExtension != null) {
                    // The text comes from the "content" key that onMessageRevoke stores in the
                    // revoke tip's extension.
                    findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setText(message.localExtension["content"].toString())
                }
            }

            override fun onResendClick(message: IMMessage?) {
                // Resending goes to the friend_id that NormalDataManager holds for this session.
                ImMessageManager.getInstance().resendMessage(message, NormalDataManager.getInstance().getChatUserInfo(sessionId).friend_id)
            }

            override fun onMessageClick(message: IMMessage?) {

            }

            override fun onMessageLongClick(message: IMMessage?, view: View?) {
            }

            override fun onSystemMsgClick(attachment: CustomAttachment) {
                onSystemClick(attachment.data)
            }
        })

        findViewById<ImageView>(com.fenvolin.feelike.R.id.ivFace).setOnClickListener {
            toggleEmojiLayout()
            scrollToBottom(false)
        }
        findViewById<ImageView>(com.fenvolin.feelike.R.id.ivMore).setOnClickListener {
            toggleActionPanelLayout()
            scrollToBottom(false)
        }
        findViewById<ImageView>(com.fenvolin.feelike.R.id.ivVoice).setOnClickListener(AudioPermissionClickListener(this@ChatActivity))
        findViewById<ImageView>(com.fenvolin.feelike.R.id.ivBack).setOnClickListener {
            onBackPressed()
        }


        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).addTextChangedListener(object : TextWatcher {
            private var start: Int = 0
            private var count: Int = 0

            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {
                this.start = start
                this.count = count
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // start and count are the values captured in beforeTextChanged. Only that region
                // is passed to replaceEmoticons.
                MoonUtil.replaceEmoticons(this@ChatActivity, editable, start, count)

                var editEnd = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).selectionEnd
                // Removed while trimming so the delete() and setSelection() calls below don't
                // re-enter this afterTextChanged. It is added back once the text fits.
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).removeTextChangedListener(this)
                // 超出最大输入长度时从光标处往前删除
                while (StringUtil.counterChars(editable.toString()) > NimUIKitImpl.getOptions().maxInputTextLength && editEnd > 0) {
                    editable.delete(editEnd - 1, editEnd)
                    editEnd--
                }
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setSelection(editEnd)
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).addTextChangedListener(this)

                checkSendButtonEnable(findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput))

                val lineCount = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).lineCount
                val layoutParams = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).layoutParams

                // Height tracks the line count. 2 lines gives 48dp and 4 lines gives 96dp. 5 or
                // more lines are held at 4 × 22.5dp = 90dp. A single line uses a raw 108 px that
                // is not run through dp2px.
                if (lineCount > 1) {
                    if (lineCount < 5) {
                        layoutParams.height = lineCount * DensityUtil.dp2px(24f)
                    } else {
                        layoutParams.height = 4 * DensityUtil.dp2px(22.5f)
                    }
                } else {
                    layoutParams.height = 108
                }
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).layoutParams = layoutParams

            }
        })


        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Log.i("edtInput.focus", "true")
                // The send button depends on focus as well as text, so the check is repeated when
                // focus returns.
                checkSendButtonEnable(findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput))
            }
        }

        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)

        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setOnTouchListener(EditInputTouchListener(this))


        findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    rvTouchDownY = event.y
                    rvTouchMoveY = 0f
                    haveHideKeyBoard = false
                    Log.i("recyclerView.touch.ACTION_DOWN", "ACTION_DOWN")
                }
                if (event.action == MotionEvent.ACTION_MOVE) {
                    rvTouchMoveY += Math.abs(event.y - rvTouchDownY)
                    // After the finger moves more than 50 px from where it went down, the keyboard
                    // and emoji panel are hidden. haveHideKeyBoard limits this to once per
                    // gesture.
                    if (!haveHideKeyBoard && Math.abs(event.y - rvTouchDownY) > 50) {
                        hideInputMethod()
                        hideEmojiLayout()
                        haveHideKeyBoard = true
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    // A finished tap or drag on the list always collapses the keyboard and the
                    // emoji panel.
                    moveTime = System.currentTimeMillis()
                    hideInputMethod()
                    hideEmojiLayout()
                    Log.i("recyclerView.touch.ACTION_UP", "ACTION_UP")


                } else if (event.action == MotionEvent.ACTION_CANCEL) {
                    moveTime = System.currentTimeMillis()
                }

                // Returning false leaves scrolling and item clicks to the RecyclerView.
                return false
            }
        })


        findViewById<ImageView>(com.fenvolin.feelike.R.id.btnSend).setOnClickListener { sendMessageByEdittext() }

        viewModel.userChange.observe(this, Observer {
            if (TextUtil.isNotEmpty((it.remark_name))) {
                findViewById<TextView>(com.fenvolin.feelike.R.id.tvBarTitle).text = it.remark_name
            } else {
                findViewById<TextView>(com.fenvolin.feelike.R.id.tvBarTitle).text = it.nick_name
            }

        })

        findViewById<SmartRefreshLayout>(com.fenvolin.feelike.R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(com.fenvolin.feelike.R.id.refreshLayout).setOnRefreshListener {
            // Pulling down loads older messages before the adapter's lastMsg. The spinner is only
            // stopped by finishRefresh in onMessageReceive.
            if (msgAdpater.getLastMsg() != null) {
                ImMessageManager.getInstance().getHistoryMessage(msgAdpater.getLastMsg())
            } else {

                ImMessageManager.getInstance().getHistoryMessage(MessageBuilder.createEmptyMessage(sessionId, sessionType, ImMessageManager.getInstance().time))
            }


        }

        initAudioRecordButton()
    }

    private fun showDeleteWindow(message: IMMessage?, view: View?) {
        if (message != null && view != null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.view_window_message_delete, null)
            val jPopupWindow = JPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            jPopupWindow.setCommonConfig(this@ChatActivity)
            jPopupWindow.contentView = contentView
            // Audio messages get a wider popup that includes the Play option.
            if (message.msgType == MsgTypeEnum.audio) {
                contentView.findViewById<TextView>(R.id.tvPlay).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
                val height = DensityUtil.dp2px(25f)
                val width = DensityUtil.dp2px(125f)
                var params = contentView.findViewById<LinearLayout>(R.id.llContent).layoutParams
                params.width = width
                params.height = height
                contentView.findViewById<LinearLayout>(R.id.llContent).layoutParams = params

                // The popup is centered over the anchor and sits just above it. For example, a 300
                // px wide view with a 250 px popup gives an x offset of 25, and the y offset lifts
                // it by the view's height plus its own.
                PopupWindowCompat.showAsDropDown(jPopupWindow, view, (view.width - width) / 2, -view.height - height, Gravity.NO_GRAVITY)
            } else {
                contentView.findViewById<TextView>(R.id.tvPlay).visibility = View.GONE
                contentView.findViewById<View>(R.id.viewLine).visibility = View.GONE
                val height = DensityUtil.dp2px(25f)
                val width = DensityUtil.dp2px(40f)
                var params = contentView.findViewById<LinearLayout>(R.id.llContent).layoutParams
                params.width = width
                params.height = height
                contentView.findViewById<LinearLayout>(R.id.llContent).layoutParams = params
                PopupWindowCompat.showAsDropDown(jPopupWindow, view, (view.width - width) / 2, -view.height - height, Gravity.NO_GRAVITY)
            }

            contentView.findViewById<TextView>(R.id.tvDelete).setOnClickListener(DeleteMessageClickListener(jPopupWindow, message))
            contentView.findViewById<TextView>(R.id.tvPlay).setOnClickListener {
                jPopupWindow.dismiss()
                // Marks the message for auto-play, then refreshes its row so the adapter starts
                // playback.
                MessageAudioControl.getInstance(this@ChatActivity).setAutoPlayItem(message, true)
                msgAdpater.refreshMessage(message)
            }

        }


    }


    override fun initData() {
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            //处理点击推送进来的intent
            val intent = intent
            if (intent.extras != null) {

                // Opened from a notification: the extra must hold a non-empty list whose last
                // element is an IMMessage. That last message decides the session and whether it is
                // the system session.
                val list = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<*>?
                intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                sessionId = (list!![list.size - 1]!! as IMMessage).sessionId
                sessionType = (list[list.size - 1]!! as IMMessage).sessionType


                isSystemMsg = ImMessageManager.isSystemMsg(list[list.size - 1] as IMMessage)
            }
        } else {
            sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
            isSystemMsg = intent.getBooleanExtra(EXTRA_IS_SYSTEM_MSG, false)
            // Callers must supply EXTRA_SESSION_TYPE; the cast throws if it is absent.
            // EXTRA_IS_SYSTEM_MSG defaults to false, so the second startThis always opens a normal
            // chat.
            sessionType = intent.getSerializableExtra(EXTRA_SESSION_TYPE) as SessionTypeEnum
        }



        // The first page of history is anchored on an empty message at ImMessageManager's time.
        // The refresh listener uses the same anchor when the adapter has no lastMsg.
        ImMessageManager.getInstance().getHistoryMessage(MessageBuilder.createEmptyMessage(sessionId, sessionType, ImMessageManager.getInstance().time))
        val userInfo = ImMessageManager.getInstance().getUserInfo(sessionId)

        // The title falls back from extension to name to the raw sessionId. The getUserChange
        // observer later replaces it with remark_name or nick_name.
        if (userInfo != null && userInfo.getExtension() != null && userInfo.getExtension().isNotEmpty()) {
            findViewById<TextView>(com.fenvolin.feelike.R.id.tvBarTitle).text = userInfo.getExtension()
        } else if (userInfo != null && userInfo.getName() != null && userInfo.getName().isNotEmpty()) {
            findViewById<TextView>(com.fenvolin.feelike.R.id.tvBarTitle).text = userInfo.getName()
        } else {
            findViewById<TextView>(com.fenvolin.feelike.R.id.tvBarTitle).text = sessionId
        }

        // The system session has no input bar or settings button, and its peer user info is never
        // fetched.
        if (isSystemMsg) {
            findViewById<View>(R.id.layout_bottom).visibility = View.GONE
            findViewById<ImageView>(R.id.ivBarRight).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivBarRight).visibility = View.VISIBLE
            viewModel.getUserInfo(sessionId)
        }
        // This sizes the input box once before its first draw, using the same line-count rule as
        // afterTextChanged. The listener removes itself. Returning false cancels this frame so it
        // is redrawn at the new height.
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val lineCount = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).lineCount
                val layoutParams = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).layoutParams

                if (lineCount > 1) {
                    if (lineCount < 5) {
                        layoutParams.height = lineCount * DensityUtil.dp2px(24f)
                    } else {
                        layoutParams.height = 4 * DensityUtil.dp2px(22.5f)
                    }
                } else {
                    layoutParams.height = 108
                }
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).layoutParams = layoutParams
                findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).getViewTreeObserver().removeOnPreDrawListener(this)
                return false
            }
        })
        if (ImMessageManager.getInstance().getDraftMessage(sessionId) != null) {
            // Restores the draft saved in onDestroy.
            findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setText(ImMessageManager.getInstance().getDraftMessage(sessionId).toString())
        }
    }

    override fun isLongClickEnabled(): Boolean {
        return false
    }

    override fun loginFail(message: String?) {

    }

    override fun onResume() {
        super.onResume()
        // Paired with goOutChat in onPause.
        ImMessageManager.getInstance().inToChat(sessionId, sessionType)
        if (!isSystemMsg) {
            viewModel.getUserInfo(sessionId)
        }
        if (NotificationUtil.isNotificationEnabled(this)) {
            findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llMyMessageOpenIf).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llMyMessageOpenIf).visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        ImMessageManager.getInstance().goOutChat(sessionId, sessionType)

        // Refreshes the launcher badge with the total unread count whenever the chat leaves the
        // foreground.
        BadgeUtil.applyBadgeCount(FeeLikeApp.mContext, ImMessageManager.getInstance().allUnreadMessage)

    }

    override fun finish() {
        super.finish()
        // Unread count for this session is cleared only on finish. The badge is recalculated
        // afterwards.
        ImMessageManager.getInstance().clearUnreadCount(sessionId, sessionType)
        BadgeUtil.applyBadgeCount(FeeLikeApp.mContext, ImMessageManager.getInstance().allUnreadMessage)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The trimmed input is saved as this session's draft; initData restores it on the next
        // open.
        ImMessageManager.getInstance().putDraftMessage(sessionId, findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).text.toString().trim())

        ImMessageManager.getInstance().unSubscribeIm(this)
    }

    //新消息到达
    override fun onMessageReceive(list: List<IMMessage>?) {
        Log.d(TAG, "onMessageReceive")
        var forThisChat = ArrayList<IMMessage>()

        // System messages are shown only in the system session. Other messages are shown only when
        // their sessionId matches this one exactly, case-sensitive.
        list?.forEach {
            if (ImMessageManager.isSystemMsg(it)) {
                if (isSystemMsg) {
                    forThisChat.add(it)
                }
            } else {
                if (!isSystemMsg && sessionId.equals(it.sessionId,false)) {
                    forThisChat.add(it)
                }
            }

        }

        // Runs even when nothing passed the filter, so the refresh spinner still stops.
        findViewById<SmartRefreshLayout>(com.fenvolin.feelike.R.id.refreshLayout)?.finishRefresh()

        msgAdpater.addMessage(forThisChat)
        scrollToBottom(true)
    }

    override fun sendMessage(imMessage: IMMessage?): Boolean {
        return false
    }


    override fun onMessageRevoke(imMessage: IMMessage?) {
        msgAdpater.deleteMessage(imMessage)
        // Only incoming revokes leave a tip in the chat. Its extension has type 4 and keeps the
        // revoked text under "content". onReCallClick reads that key from localExtension to put
        // the text back into the input. The remote and local extensions share the same map.
        if (imMessage != null && imMessage.direct == MsgDirectionEnum.In) {
            val revokeTip = MessageBuilder.createTextMessage(imMessage.sessionId, imMessage.sessionType, "对方撤回了一条消息")
            revokeTip.direct = MsgDirectionEnum.In
            var extension = HashMap<String, Any?>()
            extension.put("type", MessageExtType.TYPE_RECALL)
            extension.put("content", imMessage.content)
            revokeTip.remoteExtension = extension
            revokeTip.localExtension = extension
            ImMessageManager.getInstance().saveRevokeMessage(revokeTip)
        }
    }

    override fun onMessageChange(imMessage: IMMessage?, delete: Boolean) {
        if (delete) {
            msgAdpater.deleteMessage(imMessage)
        } else {
            msgAdpater.refreshMessage(imMessage)
        }
    }

    override fun onItemFooterClick(imMessage: IMMessage?) {}

    override fun syncMessageComplete() {}

    override fun shouldCollapseInputPanel() {
    }

    override fun onReplyMessage(imMessage: IMMessage?) {

    }

    override fun onContactListGet(isAll: Boolean, list: List<RecentContact>?) {}

    override fun onInputPanelExpand() {}

    override fun onMessageCustomNotification() {
        viewModel.getUserInfo(sessionId)
    }

    /* 点击表情的回调 */
    override fun onEmojiSelected(data: String?) {
        var edtText = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).text

        // 删除图标
        if (data == "/DEL") {
            val evTextEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).dispatchKeyEvent(evTextEvent)
            return
        }

        val start = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).selectionStart
        val end = findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).selectionEnd
        var newStart = start
        val newEnd = end

        // selectionStart can be −1 when the field has no cursor, so it is clamped to 0. A selected
        // range is replaced by the emoji.
        if (newStart < 0) {
            newStart = 0
        }
        edtText.replace(newStart, newEnd, EmojiManager.getDisplaySpannable(this, data))
    }

    override fun onStickerSelected(categoryName: String?, stickerName: String?) {
    }

    override fun onCancel(result: String) {
    }

    override fun networkAvailable() {
        super.networkAvailable()
        findViewById<TextView>(R.id.tvTips).visibility = View.GONE
    }

    override fun networkLost() {
        super.networkLost()
        findViewById<TextView>(R.id.tvTips).visibility = View.VISIBLE
    }

    private fun toggleEmojiLayout() {
        if (findViewById<View>(com.fenvolin.feelike.R.id.emoticonPickerView) != null && findViewById<View>(com.fenvolin.feelike.R.id.emoticonPickerView).visibility != View.GONE) {
            hideEmojiLayout()
        } else {
            showEmojiLayout()
        }
    }

    private fun showInputMethod(editTextMessage: EditText) {
        editTextMessage.requestFocus()
        // The cursor jumps to the end only when the keyboard was marked hidden. hideInputMethod
        // resets isKeyboardShowed, so re-showing an open keyboard keeps the caret where it is.
        if (!isKeyboardShowed) {
            editTextMessage.setSelection(editTextMessage.text.length)
            isKeyboardShowed = true
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editTextMessage, 0)
    }


    private fun showEmojiLayout() {
        hideInputMethod()
        hideActionPanelLayout()
        hideAudioLayout()
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).requestFocus()
        // showEmojiRunnable calls showEmojiLayout, which posts the runnable again. It keeps
        // re-running every 200 ms until hideEmojiLayout removes it from uiHandler.
        if (uiHandler != null) {
            uiHandler!!.postDelayed(showEmojiRunnable, 200)
        }
        findViewById<EmoticonPickerView>(com.fenvolin.feelike.R.id.emoticonPickerView).visibility = View.VISIBLE
        findViewById<EmoticonPickerView>(com.fenvolin.feelike.R.id.emoticonPickerView).show(this@ChatActivity)
    }


    internal fun switchToAudioLayout() {
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llAudio).visibility = View.VISIBLE
        hideInputMethod()
        hideEmojiLayout()
        hideActionPanelLayout()
    }


    internal fun scrollToBottom(check: Boolean = false) {
        if (check) {
            findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView).scrollToPosition(msgAdpater.bottomDataPosition)
        } else {
            findViewById<RecyclerView>(com.fenvolin.feelike.R.id.recyclerView).scrollToPosition(msgAdpater.bottomDataPosition)
        }
    }

    private fun hideEmojiLayout() {
        if (uiHandler != null) {
            uiHandler!!.removeCallbacks(showEmojiRunnable)
        }
        if (findViewById<View>(com.fenvolin.feelike.R.id.emoticonPickerView) != null) {
            findViewById<View>(com.fenvolin.feelike.R.id.emoticonPickerView).visibility = View.GONE
        }
    }

    private fun hideActionPanelLayout() {
        if (uiHandler != null) {
            uiHandler!!.removeCallbacks(showMoreFuncRunnable)
        }
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llMore).visibility = View.GONE
    }

    private fun hideInputMethod() {
        isKeyboardShowed = false
        if (uiHandler != null) {
            uiHandler!!.removeCallbacks(showTextRunnable)
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).windowToken, 0)
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).clearFocus()
    }

    private fun hideAudioLayout() {
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llAudio).visibility = View.GONE
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).visibility = View.VISIBLE
    }

    private fun showAudioLayout() {
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llAudio).visibility = View.GONE
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).visibility = View.VISIBLE
    }

    /**
     * 更多的面板
     * */
    private fun showActionPanelLayout() {
        if (actionPanelBottomLayout == null) {
            // The panel is inflated into llMore once. The click listeners are attached only on
            // that first inflation.
            actionPanelBottomLayout = LayoutInflater.from(this@ChatActivity).inflate(R.layout.view_panel_more, findViewById<LinearLayout>(R.id.llMore))

            findViewById<IconTextItem>(com.fenvolin.feelike.R.id.itemTakePhoto).setOnClickListener(ActionPanelClickListener(this@ChatActivity))
            findViewById<IconTextItem>(com.fenvolin.feelike.R.id.iconSelectPhoto).setOnClickListener {
                PhotoSelectUtil.openMultiPhotoAlbum(this@ChatActivity, true, this@ChatActivity)
            }
        }
        hideEmojiLayout()
        hideInputMethod()
        hideAudioLayout()
        if (uiHandler != null) {
            // As with the emoji panel, showMoreFuncRunnable re-runs this method and re-posts
            // itself. Only hideActionPanelLayout cancels it.
            uiHandler!!.postDelayed(showMoreFuncRunnable, 200)
        }
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llMore).visibility = View.VISIBLE
    }

    private fun toggleActionPanelLayout() {
        if (findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llMore).visibility == View.GONE) {
            showActionPanelLayout()
        } else {
            hideActionPanelLayout()
        }
    }

    private fun initAudioRecordButton() {
        findViewById<LinearLayout>(com.fenvolin.feelike.R.id.llAudio).setOnTouchListener(AudioRecordTouchListener(this))
    }


    internal fun isCancelRecord(): Boolean {
        Logs.d(TAG, "$touchedMoveX," + (findViewById<LinearLayout>(R.id.llAudio).left + findViewById<ImageView>(R.id.audioRecord).left) + "," +
                (findViewById<LinearLayout>(R.id.llAudio).left + findViewById<ImageView>(R.id.audioRecord).right) + ",\n" +
                touchedMoveY + "," +
                (DensityUtil.getWindowHeight(this) - DensityUtil.dp2px(125f)))

        // 手指移出录音按钮左右范围或上滑超过底部区域即视为取消
        if (touchedMoveX <= findViewById<LinearLayout>(R.id.llAudio).left + findViewById<ImageView>(R.id.audioRecord).left ||
                touchedMoveX >= findViewById<LinearLayout>(R.id.llAudio).left + findViewById<ImageView>(R.id.audioRecord).right ||
                (touchedMoveY <= (DensityUtil.getWindowHeight(this) - DensityUtil.dp2px(125f)))) {
            return true
        } else {
            return false
        }
    }

    private fun isCancelled(view: View, event: MotionEvent): Boolean {

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Uses screen coordinates. Up to 40 px above the view's top edge still counts as inside.
        return if (event.rawX < location[0] || event.rawX > location[0] + view.width || event.rawY < location[1] - 40) {
            true
        } else false

    }


    internal fun switchToTextLayout(needShowInput: Boolean) {
        hideEmojiLayout()
        hideActionPanelLayout()
        hideAudioLayout()
        findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).visibility = View.VISIBLE
        if (needShowInput) {
            if (uiHandler != null) {
                // The keyboard is shown after 500 ms. hideInputMethod removes the pending
                // showTextRunnable if the layout switches again first.
                uiHandler!!.postDelayed(showTextRunnable, 500)
            }
        } else {
            hideInputMethod()
        }
    }

    internal fun initAudioRecord() {
        if (audioMessageHelper == null) {
            Logs.d(TAG, "initAudioRecord")
            val options = NimUIKitImpl.getOptions()
            // Created lazily and reused for the whole activity. 60 matches the 60-second limit in
            // the toast shown by onRecordReachedMaxTime.
            audioMessageHelper = AudioRecorder(this@ChatActivity, options.audioRecordType, 60, this@ChatActivity)
        }
    }

    internal fun onStartAudioRecord() {
        Logs.d(TAG, "开始语音录制")
        // Recording only starts once RECORD_AUDIO is granted. The screen is kept on for the length
        // of the recording. A fresh recording always starts with cancelled false.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .onGranted(Action<List<String>> { permissions ->
                    window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    audioMessageHelper?.startRecord()
                    cancelled = false
                }).onDenied(Action<List<String>> { permissions ->
                    showErrorToast("录制失败，没有声音录制权限")
                }).start()
    }

    internal fun onEndAudioRecord(cancel: Boolean) {
        Logs.d(TAG, "onEndAudioRecord")
        // started becomes true only in onRecordStart. Ending before the recorder reports a start
        // counts as too short, unless the max-time path already ended it.
        if (!started && !is_max_time) {
            ToastUtils.showToast("说话时间太短", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        }
        started = false
        // Clears FLAG_KEEP_SCREEN_ON by passing the flag as the mask with value 0. It undoes the
        // setFlags call made when permission was granted.
        window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        audioMessageHelper?.completeRecord(cancel)
        stopAudioRecordAnim()
    }

    private fun checkSendButtonEnable(editText: EditText) {
        val textMessage = editText.text.toString()
        // Send and More share one slot. Send shows only for non-blank text while the field has
        // focus; otherwise More shows.
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(textMessage)) && editText.hasFocus()) {
            findViewById<View>(com.fenvolin.feelike.R.id.ivMore).visibility = View.GONE
            findViewById<View>(com.fenvolin.feelike.R.id.btnSend).visibility = View.VISIBLE
        } else {
            findViewById<View>(com.fenvolin.feelike.R.id.btnSend).visibility = View.GONE
            findViewById<View>(com.fenvolin.feelike.R.id.ivMore).visibility = View.VISIBLE
        }
    }

    internal fun cancelAudioRecord(cancel: Boolean) {
        Logs.d(TAG, "cancelAudioRecord $cancel started: $started")
        // Cancel gestures that arrive before the recorder reports a start are ignored.
        if (!started) {
            return
        }
        // Move events can report the same state many times. Only a change from cancel to
        // not-cancel, or back, updates the timer tip. Whether the clip is actually discarded is
        // decided by the argument to onEndAudioRecord.
        if (cancelled == cancel) {
            // avoid repeated operation
            return
        }
        cancelled = cancel
        updateTimerTip(cancel)
    }


    override fun onRecordReachedMaxTime(maxTime: Int) {
        Logs.d(TAG, "onRecordReachedMaxTime " + maxTime)
        onEndAudioRecord(true)
        ToastUtils.showToast("录音时间不能超过60秒", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        // This is set after onEndAudioRecord has already cleared started. Any later
        // onEndAudioRecord call then sees started false, and this flag keeps it from showing the
        // too-short toast.
        is_max_time = true
    }

    override fun onRecordReady() {
        Logs.d(TAG, "onRecordReady")
    }

    override fun onRecordStart(audioFile: File?, recordType: RecordType?) {
        Logs.d(TAG, "onRecordStart")

        started = true
        // started is recorded even if the finger is already up. The timer and animation only begin
        // while the button is still held.
        if (!touched) {
            return
        }
        updateTimerTip(false)
        playAudioRecordAnim()
    }

    override fun onRecordSuccess(audioFile: File?, audioLength: Long, recordType: RecordType?) {

        val audioMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, audioLength)
        // Recorded clips go to the same friend_id that text and image messages use.
        ImMessageManager.getInstance().sendAudioMessage(audioMessage, NormalDataManager.getInstance().getChatUserInfo(sessionId).friend_id)

    }

    override fun onRecordFail() {
        Logs.d(TAG, "onRecordFail")
        // No toast if the recorder never started. The too-short path in onEndAudioRecord already
        // covers that case.
        if (started) {
            ToastUtils.showToast("录音异常，请重试", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        }
    }

    override fun onRecordCancel() {
        Logs.d(TAG, "onRecordCancel")
    }


    private fun updateTimerTip(cancel: Boolean) {
        findViewById<RecordTimer>(com.fenvolin.feelike.R.id.timer).cancelText(cancel)
    }

    private fun playAudioRecordAnim() {
        findViewById<FrameLayout>(com.fenvolin.feelike.R.id.layoutPlayAudio).visibility = View.VISIBLE
        findViewById<RecordTimer>(com.fenvolin.feelike.R.id.timer).start()
        findViewById<GifView>(com.fenvolin.feelike.R.id.viewAnimation).play()
    }

    private fun stopAudioRecordAnim() {
        findViewById<FrameLayout>(com.fenvolin.feelike.R.id.layoutPlayAudio).visibility = View.GONE
        findViewById<RecordTimer>(com.fenvolin.feelike.R.id.timer).stop()
        findViewById<RecordTimer>(com.fenvolin.feelike.R.id.timer).reset()
        findViewById<GifView>(com.fenvolin.feelike.R.id.viewAnimation).pause()
    }


    // 按系统消息的类型跳转到对应页面
    private fun onSystemClick(attachData: CustomAttachData?) {
        if (attachData != null) {
            // Several codes share a destination. 101, 11 and 14 open ID-card verification, 201 and
            // 12 open MyQuestion, and 23 and 30 open a user's home. The branches for 21, 29, 23
            // and 30 and circle detail need tartget_id. Circle detail also needs tartget_id to
            // parse as an Int, and is checked only after every listed code fails.
            if (attachData.msg_detail_type == CustomAttachData.TYPE_LIFE_CAN_NOT_CERTIFICATION) {

                IdCardVerifyActivity.startAction(this)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_REMIND_QUESTION) {

                MyQuestionActivity.startAction(this)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_REGISTER) {
                IdCardVerifyActivity.startAction(this)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_EDUCATION_VERIFY) {

                startToActivity(MyQuestionActivity::class.java)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_LIVE_VERIFY_UNPASS) {
                LiveVerifyActivity.startAction(this)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_REPORT) {
                FeeBackActivity.startAction(this, 0, null)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_ONE_FRIEND_APPLY) {
                FriendApplyProcessActivity.startThis(this, attachData.tartget_id!!)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_REJECT_APPLY_FRIEND) {
                FriendApplyProcessActivity.startThisFromAnswer(this, attachData.tartget_id!!)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_MORE_FRIEND_APPLY) {
                MyFriendListActivity.startAction(this, 1)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_BE_FOLLOW) {
                UserHomeActivity.startAction(this, attachData.tartget_id!!)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_BE_MORE_FOLLOW) {
                MyFansFollowListActivity.startThis(this, 0)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_EDUCATION_VERIFY_UN_PASS) {
                IdCardVerifyActivity.startAction(this)
            } else if (attachData.msg_detail_type == CustomAttachData.TYPE_TO_USER_DETAIL) {
                UserHomeActivity.startAction(this, attachData.tartget_id!!)
            } else if (attachData.isGoCircleDetail()) {
                DynamicDetailActivity.startAction(this, attachData.tartget_id!!)
            }
        }
    }


    protected fun getActionList(): List<BaseAction> {
        val actions = ArrayList<BaseAction>()
        actions.add(ImageAction())
        actions.add(VideoAction())
        actions.add(LocationAction())

        return actions
    }


    private fun sendMessageByEdittext() {
        if (findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).text.length > 0) {
            // Empty and whitespace-only input get the same toast. The trimmed text is what gets
            // sent.
            if (findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).text.toString().trim().length > 0) {
                if (this@ChatActivity.sessionId != null && this@ChatActivity.sessionType != null) {
                    val chatMessage = MessageBuilder.createTextMessage(this@ChatActivity.sessionId, this@ChatActivity.sessionType, findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).text.toString().trim())
                    ImMessageManager.getInstance().sendTextMessage(chatMessage, NormalDataManager.getInstance().getChatUserInfo(this@ChatActivity.sessionId).friend_id)

                    if (ImMessageManager.getInstance().getDraftMessage(sessionId) != null) {
                        // The draft entry is removed so this sent text is not restored next time.
                        ImMessageManager.getInstance().draftMap.remove(sessionId)
                    }

                    // Clearing the field fires afterTextChanged, which swaps the send button back
                    // to More.
                    findViewById<EditText>(com.fenvolin.feelike.R.id.edtInput).setText("")
                } else {
                    showErrorToast("获取用户失败，请退出后重试")
                }

            } else {
                showErrorToast("请输入内容")
            }
        } else {
            showErrorToast("请输入内容")
        }
    }

    internal var mCameraFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // mCameraFile must be set before the camera is launched. Only a RESULT_OK for request 4129
        // sends it.
        if (requestCode == PhotoSelectUtil.REQUEST_CAMERA && mCameraFile != null && resultCode == Activity.RESULT_OK) {
            if (sessionId != null && sessionType != null) {
                ImMessageManager.getInstance().sendImageMessage(sessionId, sessionType, mCameraFile!!.absolutePath, NormalDataManager.getInstance().getChatUserInfo(sessionId).friend_id)

            } else {
                showErrorToast("获取用户失败，请退出后重试")
            }

        }
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            // Request 1000 returns the image path in the "image_path" extra.
            val path = data.getStringExtra("image_path")
            ImMessageManager.getInstance().sendImageMessage(sessionId, sessionType, path, NormalDataManager.getInstance().getChatUserInfo(sessionId).friend_id)
        }
    }

    /**
     * 相册选图后的回调
     */
    override fun onAction(albumFiles: java.util.ArrayList<AlbumFile>?) {
        if (sessionId != null && sessionType != null) {
            if (albumFiles != null && albumFiles.size > 0) {
                // Each selected file is sent as its own image message, in selection order.
                albumFiles.forEach {
                    ImMessageManager.getInstance().sendImageMessageActivity(this, sessionId, sessionType, it.path, NormalDataManager.getInstance().getChatUserInfo(sessionId).friend_id);
                }
            }
        } else {
            showErrorToast("获取用户失败，请退出后重试")
        }
    }

    companion object {

        const val EXTRA_SESSION_ID = "extra_session_id"
        const val EXTRA_USER_NAME = "extra_user_name"
        const val EXTRA_SESSION_TYPE = "extra_session_type"
        const val EXTRA_IS_SYSTEM_MSG = "extra_is_system_msg"


        fun startThis(context: Context, contact: RecentContact) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_SESSION_ID, contact.contactId)
            intent.putExtra(EXTRA_SESSION_TYPE, contact.sessionType as Serializable)
            intent.putExtra(EXTRA_IS_SYSTEM_MSG, ImMessageManager.isSystemMsg(contact))
            context.startActivity(intent)
        }

        fun startThis(context: Context, accid: String, type: SessionTypeEnum) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_SESSION_ID, accid)
            intent.putExtra(EXTRA_SESSION_TYPE, type as Serializable)
            context.startActivity(intent)
        }
    }


}
