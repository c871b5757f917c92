/*
 * Turns a list of IMMessage objects into chat rows in a RecyclerView. getViewType sorts each
 * message into a system, incoming or outgoing text, audio or image code. onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder passes that holder its message and
 * a flag from shouldShowTime. The holders share the companion helpers for timestamp, avatar and
 * delivery-error notice, wire their views to listener objects that receive the holder itself, and
 * build a new long-press TipMenu on each bind. The inherited datas list changes through
 * addMessage, refreshMessage and deleteMessage, which keep rows in message-time order and notify
 * the adapter, while audio holders follow the shared MessageAudioControl through a listener owned
 * by each holder.
 */
package com.fenvolin.feelike.message

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.ui.tipmenu.TipMenu
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.ui.NoUnderlineSpan
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.audio.MessageAudioControl
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chat_msg_my_audio.tvErrorMsg2
import kotlinx.android.synthetic.main.item_chat_msg_my_audio.viewLastMyVoice
import kotlinx.android.synthetic.main.item_chat_msg_my_image.tvErrorMsg1
import kotlinx.android.synthetic.main.item_chat_msg_my_image.viewLastMyImage
import kotlinx.android.synthetic.main.item_chat_msg_my_text.ivError
import kotlinx.android.synthetic.main.item_chat_msg_my_text.lv_recall
import kotlinx.android.synthetic.main.item_chat_msg_my_text.progressbar
import kotlinx.android.synthetic.main.item_chat_msg_my_text.tvErrorMsg
import kotlinx.android.synthetic.main.item_chat_msg_my_text.tvReCallEdit
import kotlinx.android.synthetic.main.item_chat_msg_my_text.tvRelativeTextView
import kotlinx.android.synthetic.main.item_chat_msg_my_text.viewLastMyText
import kotlinx.android.synthetic.main.item_chat_msg_other_audio.ivAnimation
import kotlinx.android.synthetic.main.item_chat_msg_other_audio.llAudio
import kotlinx.android.synthetic.main.item_chat_msg_other_audio.tvDuration
import kotlinx.android.synthetic.main.item_chat_msg_other_audio.viewLastOtherAudio
import kotlinx.android.synthetic.main.item_chat_msg_other_image.ivImage
import kotlinx.android.synthetic.main.item_chat_msg_other_image.viewLastOtherImage
import kotlinx.android.synthetic.main.item_chat_msg_other_text.ivUserAvatar
import kotlinx.android.synthetic.main.item_chat_msg_other_text.lv_other_msg
import kotlinx.android.synthetic.main.item_chat_msg_other_text.lv_other_recall
import kotlinx.android.synthetic.main.item_chat_msg_other_text.tvContent
import kotlinx.android.synthetic.main.item_chat_msg_other_text.tvTime
import kotlinx.android.synthetic.main.item_chat_msg_other_text.viewLastOtherText
import kotlinx.android.synthetic.main.item_chat_msg_sysmte.viewLast

/**
 * Keeps the Context for inflation, image loading and menus; the RecyclerView and initial list go
 * straight to BaseMultiItemFetchLoadAdapter, whose datas list every method below reads and
 * changes.
 */
class ChatAdapter(
    val context: Context,
    recyclerView: RecyclerView,
    data: MutableList<IMMessage>?
) : BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder>(recyclerView, data) {
    /**
     * View-type codes produced by getViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; a code with no branch of its own in those two methods falls through to
     * HolderDefault.
     */
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_OTHER_TEXT = 1
        const val TYPE_OTHER_VOICE = 2
        const val TYPE_OTHER_IMAGE = 3
        const val TYPE_MY_TEXT = 4
        const val TYPE_MY_VOICE = 5
        const val TYPE_MY_IMAGE = 6
        const val TYPE_SYSTEM_MSG = 7
        const val TYPE_OTHER_RECALL = 8
        const val TYPE_MY_RECALL = 9

        /**
         * Called from every holder's bind: shows the formatted time when show is true, otherwise
         * uses GONE so the row takes no space for it. Both branches set visibility because a
         * recycled view keeps the state of its previous message.
         */
        private fun setTime(show: Boolean, time: Long, textView: TextView) {
            if (show) {
                textView.visibility = View.VISIBLE
                textView.text = com.fenvolin.feelike.utils.TimeUtil.getMsgShowTime(time)
            } else textView.visibility = View.GONE
        }

        /**
         * Both lookups run first, then the NormalDataManager record wins over the ImMessageManager
         * one, and the chosen URL gets the "_100" suffix as written. When neither record exists
         * the placeholder is set directly, so a recycled view does not keep another account's
         * picture.
         */
        private fun setUserAvatar(context: Context, account: String, imageView: ImageView) {
            val userInfo = ImMessageManager.getInstance().getUserInfo(account)
            val chatUserInfo = NormalDataManager.getInstance().getChatUserInfo(account)
            if (chatUserInfo != null) {
                ImageLoaderUtil.with().loadImage(
                    context,
                    imageView,
                    "${chatUserInfo.head_url}_100",
                    0,
                    R.mipmap.bg_head_woman_small
                )
            } else if (userInfo != null) {
                ImageLoaderUtil.with().loadImage(
                    context,
                    imageView,
                    "${userInfo.avatar}_100",
                    0,
                    R.mipmap.bg_head_woman_small
                )
            } else {
                imageView.setImageResource(R.mipmap.bg_head_woman_small)
            }
        }

        /**
         * Chooses the notice under an outgoing message from ext["type"]. It hides the view first
         * so a recycled row loses an earlier notice, and the view stays hidden when ext is null or
         * the type matches neither error code.
         */
        private fun setErrorMsg(
            listener: ChatMsgProcessListener?, currentMsg: IMMessage?,
            ext: Map<String, Any>?, textView: TextView
        ) {
            textView.visibility = View.GONE
            if (ext != null) {
                if (ext["type"] == MessageExtType.TYPE_ERROR_NOT_FRIEND) {
                    textView.visibility = View.VISIBLE
                    // The font tag colours only the trailing action text; Html.fromHtml turns the
                    // markup into styled spans.
                    textView.text = Html.fromHtml(
                        "您与TA还不是好友关系 ".plus(
                            "<font color='#FDC62D'>" + "申请加好友 >"
                                    + "</font>"
                        )
                    )
                    // The tap goes to ErrorMsgClickListener with the extension map, the view, the
                    // adapter listener and the message; currentMsg must be non-null here or the !!
                    // throws.
                    textView.setOnClickListener(
                        ErrorMsgClickListener(
                            ext,
                            textView,
                            listener,
                            currentMsg!!
                        )
                    )
                } else if (ext["type"] == MessageExtType.TYPE_ERROR_COMMUNITE_ERROR) {
                    textView.visibility = View.VISIBLE
                    // Clears a click listener that a previous not-friend binding may have left on
                    // this recycled view, so tapping the plain rejection text does nothing.
                    textView.setOnClickListener(null)
                    textView.text = "消息已发出，但被对方拒收了"
                }
            }
        }
    }

    /**
     * Set through setChatMsgProcessListener or directly, and handed to setErrorMsg on each
     * outgoing text, audio and image bind; until set it is null and ErrorMsgClickListener receives
     * null.
     */
    var listener: ChatMsgProcessListener? = null

    fun setChatMsgProcessListener(processListener: ChatMsgProcessListener) {
        listener = processListener
    }

    /**
     * Row for an incoming text message. Listeners are built once in init with the holder, so they
     * reach the message through currentMsg, which bind replaces on every reuse.
     */
    inner class HolderOtherText(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        /**
         * Gives code that holds only the holder, such as the listener objects built with
         * this@HolderOtherText, a way to the adapter.
         */
        val adapter get() = this@ChatAdapter
        var currentMsg: IMMessage? = null

        init {
            ivUserAvatar.setOnClickListener(
                OtherTextAvatarClickListener(
                    this@HolderOtherText
                )
            )
        }

        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            // A local extension whose "type" equals MessageExtType.TYPE_RECALL switches the row to
            // the recall notice. The return skips avatar, content, spacer and menu setup, so those
            // views keep what the previous bind of this holder wrote.
            if (currentMsg!!.localExtension != null && currentMsg!!.localExtension.get("type") == MessageExtType.TYPE_RECALL) {
                lv_other_msg.visibility = View.GONE
                lv_other_recall.visibility = View.VISIBLE
                return
            }
            lv_other_msg.visibility = View.VISIBLE
            lv_other_recall.visibility = View.GONE
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // MoonUtil fills tvContent from msg.content; the movement method and the span below
            // act on the text it leaves there.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvContent, msg.content, 0)
            // LinkMovementMethod is what makes clickable spans in tvContent react to taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            val noUnderlineSpan = NoUnderlineSpan()
            // Covers the whole text with NoUnderlineSpan, but only when MoonUtil left a Spannable;
            // other text is left as is.
            if (tvContent.text is Spannable) {
                (tvContent.text as Spannable).setSpan(
                    noUnderlineSpan,
                    0,
                    (tvContent.text as Spannable).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            // The spacer shows only on the final row. Since this runs at bind time, the former
            // last row hides its spacer only when rebound; addMessage and the insert path of
            // refreshMessage call notifyDataSetChanged, which rebinds every row.
            if (adapterPosition == itemCount - 1) {
                viewLastOtherText.visibility = View.VISIBLE
            } else {
                viewLastOtherText.visibility = View.GONE
            }

            // A new listener and TipMenu are built on each bind and attached to tvContent, so the
            // long-press menu works on this holder and whatever currentMsg it holds at that
            // moment.
            val menuListener = OtherTextPopupMenuListener(this@HolderOtherText)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            menuItems.add("复制")
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(tvContent, menuItems, menuListener)
        }
    }

    /**
     * Row for an incoming audio message. Its playback animation follows the shared
     * MessageAudioControl, and bind decides on each reuse whether this holder owns the control's
     * callbacks.
     */
    inner class HolderOtherVoice(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {

        /**
         * Filled in init from MessageAudioControl.getInstance(context); bind reads it with !! and
         * nothing here clears it.
         */
        private var audioControl: MessageAudioControl? = null
        var adapter = this@ChatAdapter
        var currentMsg: IMMessage? = null
        /**
         * One listener object per holder. bind compares the control's current listener with it to
         * tell whether this row is receiving playback callbacks.
         */
        val onPlayListener = OtherVoiceOnPlayListener(this)

        /**
         * Sets adapter to the value passed in; onCreateViewHolder uses this form with
         * this@ChatAdapter, the same object the property already starts with.
         */
        constructor(
            containerView: View, adapter: ChatAdapter
        ) : this(containerView) {
            this.adapter = adapter
        }

        /**
         * Runs with the primary constructor, after the property initializers above, so
         * audioControl and onPlayListener exist before any click can arrive.
         */
        init {
            audioControl = MessageAudioControl.getInstance(context)
            llAudio.setOnClickListener(OtherVoiceClickListener(this@HolderOtherVoice))
            ivUserAvatar.setOnClickListener(OtherVoiceAvatarClickListener(this@HolderOtherVoice))
            llAudio.setOnLongClickListener(OtherVoiceLongClickListener(this@HolderOtherVoice))
        }

        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // The cast relies on getViewType routing only audio messages here; the attachment's
            // duration is in milliseconds.
            val audioAttachment = msg.attachment as AudioAttachment
            val millis = audioAttachment.duration
            val maxWidth =
                DensityUtil.getWindowWidth(context) * 4.0f / 7    //控件最大宽度为屏幕宽度的4/7
            val layoutParams = llAudio.layoutParams
            val fraction = millis.toFloat() / 59000             //单位毫秒，59s为满长度
            // Width grows linearly from dp2px(60f) at 0 ms to maxWidth at 59000 ms. Example: a
            // 1080 px window gives maxWidth ≈ 617.1; with dp2px(60f) = 180, a 29500 ms clip gives
            // fraction 0.5 and width 180 + 437.1 × 0.5 ≈ 398 px. A clip longer than 59000 ms gives
            // a fraction above 1 and a width beyond maxWidth.
            layoutParams.width =
                (DensityUtil.dp2px(60f) + (maxWidth - DensityUtil.dp2px(60f)) * fraction).toInt()

            // Assigning layoutParams back makes the view lay itself out again with the new width.
            llAudio.layoutParams = layoutParams

            // The uuid stored as the tag is what isTheSame compares against, so it is set before
            // the playback checks below.
            tvDuration.tag = msg.uuid
            updateTime(millis) //控件内文案显示

            // Three exclusive cases: the control wants this message played automatically, so a
            // synthetic click takes the same path as a tap; it is already playing, so this holder
            // takes the callbacks and restarts the animation; otherwise the animation is stopped.
            if (audioControl!!.isAutoPlay(msg)) {
                llAudio.performClick()

            } else if (isMessagePlaying(audioControl!!, msg)) {
                // Recycling can move a playing message to another holder; registering this
                // holder's listener lets the control's callbacks reach the row that now shows it.
                audioControl!!.changeAudioControlListener(onPlayListener) //监听事件
                initPlayAnim()
                play()

            } else {

                // Detaches only when this holder's own listener is registered, so a holder that
                // now shows another message stops getting callbacks without removing a different
                // holder's registration.
                if (audioControl!!.audioControlListener != null && audioControl!!.audioControlListener == onPlayListener) {
                    audioControl!!.changeAudioControlListener(null)
                }
                /**
                 * 停止播放
                 */
                this.stop()
            }

            // Same last-row spacer rule as the text rows.
            if (adapterPosition == itemCount - 1) {
                viewLastOtherAudio.visibility = View.VISIBLE
            } else {
                viewLastOtherAudio.visibility = View.GONE
            }

            // The audio menu has one entry and is rebuilt on each bind like the text menu.
            val menuListener = OtherVoicePopupMenuListener(this@HolderOtherVoice)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(llAudio, menuItems, menuListener)

        }

        /**
         * 时间显示内容
         */
        private fun updateTime(milliseconds: Long?) {
            // A null duration leaves the text unchanged, a negative seconds value clears it, and
            // otherwise the seconds from TimeUtil.getSecondsByMilliseconds are shown with an "s"
            // suffix.
            if (milliseconds != null) {
                var second = TimeUtil.getSecondsByMilliseconds(milliseconds)
                if (second >= 0) tvDuration.text = "${second}s"
                else tvDuration.text = ""
            }
        }

        fun play() {
            // Acts only when the image is an AnimationDrawable, as set by initPlayAnim; with the
            // static icon in place the call does nothing.
            if (ivAnimation.drawable is AnimationDrawable) {
                val frameAnim = ivAnimation.drawable as AnimationDrawable
                frameAnim.start()
            }
        }

        fun stop() {
            // Stopping also swaps back to the static icon, so a later play needs initPlayAnim
            // first to bring the frame list back.
            if (ivAnimation.drawable is AnimationDrawable) {
                val frameAnim = ivAnimation.drawable as AnimationDrawable
                frameAnim.stop()
                ivAnimation.setImageResource(R.mipmap.icon_voice_other_four)
            }
        }


        /**
         * Puts the left-facing frame list into ivAnimation so that play has an AnimationDrawable
         * to start.
         */
        fun initPlayAnim() {
            ivAnimation.setImageResource(R.drawable.audio_animation_list_left)
        }

        /**
         * Tells whether this holder still shows the message with the given uuid, using the tag set
         * in bind; an empty uuid gives false.
         */
        fun isTheSame(uuid: String): Boolean {
            val shownUuid = tvDuration.tag.toString()
            return !TextUtils.isEmpty(uuid) && uuid == shownUuid
        }

        /**
         * True only when the control reports a playing audio and that audio matches message
         * through isTheSame.
         */
        private fun isMessagePlaying(audioControl: MessageAudioControl, message: IMMessage): Boolean {
            return if (audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio()!!
                    .isTheSame(message)
            ) {
                true
            } else false
        }


    }

    /**
     * Row for an incoming image. Image source, size and download are resolved in bind and
     * loadImage.
     */
    inner class HolderOtherImage(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        val adapter get() = this@ChatAdapter
        var currentMsg: IMMessage? = null

        init {
            ivImage.setOnClickListener(OtherImageClickListener(this@HolderOtherImage))
            ivUserAvatar.setOnClickListener(OtherImageAvatarClickListener(this@HolderOtherImage))
            ivImage.setOnLongClickListener(OtherImageLongClickListener(this@HolderOtherImage))
        }


        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // The cast relies on getViewType routing only image messages here.
            val attachment = msg.attachment as ImageAttachment
            val path = attachment.path
            val thumbPath = attachment.thumbPath
            val url = attachment.url
            val width = attachment.width
            val height = attachment.height
            // Source order: the remote url first, then the local path, and only when both are
            // empty is the attachment downloaded; OtherImageDownloadCallback keeps the message and
            // size for when the download ends.
            if (!TextUtils.isEmpty(url)) {
                Log.d("FeelikeDebug", "url=$url")
                loadImage(url, ivImage, width, height)
            } else if (!TextUtils.isEmpty(path)) {
                Log.d("FeelikeDebug", "path=$path")
                loadImage(path, ivImage, width, height)
            } else {
                ImMessageManager.getInstance().downloadMessageAttachment(
                    msg,
                    OtherImageDownloadCallback(this, msg, width, height)
                )
            }
            if (adapterPosition == itemCount - 1) {
                viewLastOtherImage.visibility = View.VISIBLE
            } else {
                viewLastOtherImage.visibility = View.GONE
            }

            val menuListener = OtherImagePopupMenuListener(this@HolderOtherImage)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(ivImage, menuItems, menuListener)
        }

        /**
         * Sizes ivImage from the attachment dimensions, then starts the load. It works on ivImage
         * directly.
         */
        fun loadImage(path: String?, iamgeView: ImageView?, width: Int, height: Int) {
            // Returns before any resizing or loading when ivImage's tag already equals path, so
            // rebinding the same source does no work.
            if (ivImage.tag == path) {
                return
            }

            // Without positive dimensions the view keeps its current layout size and only the load
            // runs.
            if (width > 0 && height > 0) {
                var width = width.toFloat()
                var height = height.toFloat()
                // Scaling keeps the aspect ratio and pins one side. With dp2px(150F) = 450,
                // dp2px(200F) = 600 and dp2px(100F) = 300: 900×1200 is too tall, so width = 900 ×
                // 600 / 1200 = 450 and height 600; 800×400 is too wide, so height = 400 × 450 /
                // 800 = 225 and width 450. Too tall wins when both limits are passed.
                if (width > DensityUtil.dp2px(150F) || height > DensityUtil.dp2px(200F)) {
                    if (height > DensityUtil.dp2px(200F)) {
                        width *= DensityUtil.dp2px(200F) / height
                        height = DensityUtil.dp2px(200F).toFloat()
                    } else {
                        height *= DensityUtil.dp2px(150F) / width
                        width = DensityUtil.dp2px(150F).toFloat()
                    }
                } else if (width < DensityUtil.dp2px(100F) || height < DensityUtil.dp2px(100F)) {
                    if (width < DensityUtil.dp2px(100F)) {
                        height *= DensityUtil.dp2px(100F) / width
                        width = DensityUtil.dp2px(100F).toFloat()
                    } else {
                        width *= DensityUtil.dp2px(100F) / height
                        height = DensityUtil.dp2px(100F).toFloat()
                    }
                }
                val params = ivImage.layoutParams
                params.width = width.toInt()
                params.height = height.toInt()
                ivImage.layoutParams = params
            }
            // The load goes through OtherImageLoadingListener, which receives this holder and
            // path.
            ImageLoaderUtil.with().loadImage(context,
                path!!,
                Int.MIN_VALUE, Int.MIN_VALUE, OtherImageLoadingListener(this, path))

        }

    }

    inner class HolderOtherReCall(
        override val containerView: View
    ) : BaseViewHolder(containerView), LayoutContainer {
        private var currentMsg: IMMessage? = null

        fun bind(msg: IMMessage, show: Boolean) {
        }

    }

    /**
     * Row for an outgoing text message: either the recall notice or the text with send status and
     * error notice, plus a long-press menu whose items depend on message age.
     */
    inner class HolderMyText(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        val adapter get() = this@ChatAdapter
        var currentMsg: IMMessage? = null

        init {
            // The error icon shown for failed sends is wired once here to
            // MyTextResendClickListener.
            ivError.setOnClickListener(MyTextResendClickListener(this@HolderMyText))
            ivUserAvatar.setOnClickListener(MyTextUserClickListener(this@HolderMyText))
        }

        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            // Same recall test as the incoming text row, but this branch does not return, so
            // content, spacer and menu setup below still run.
            if (currentMsg!!.localExtension != null && currentMsg!!.localExtension.get("type") == MessageExtType.TYPE_RECALL) {
                tvRelativeTextView.visibility = View.GONE
                lv_recall.visibility = View.VISIBLE
                // Re-edit shows only for a recalled message whose extension "msgType" is text, and
                // only within 120000 ms of msg.time. Example: sent at T and bound at T + 119000 →
                // shown; bound at T + 121000 → hidden. The check runs only at bind time, so the
                // button stays until the row is rebound.
                if (currentMsg!!.localExtension.get("msgType") == MsgTypeEnum.text.name) {
                    if (System.currentTimeMillis() - currentMsg?.time!! <= 120000) {
                        tvReCallEdit.visibility = View.VISIBLE
                        tvReCallEdit.setOnClickListener(MyTextReCallClickListener(this@HolderMyText))
                    } else {
                        tvReCallEdit.visibility = View.GONE
                    }
                } else {
                    tvReCallEdit.visibility = View.GONE
                }

            } else {
                tvRelativeTextView.visibility = View.VISIBLE
                lv_recall.visibility = View.GONE

                val account = msg.fromAccount
                setUserAvatar(context, account, ivUserAvatar)
                setErrorMsg(listener, currentMsg, msg.localExtension, tvErrorMsg)
                // sending shows the spinner, fail shows the resend icon, and any other status
                // hides both.
                if (msg.status == MsgStatusEnum.sending) {
                    progressbar.visibility = View.VISIBLE
                    ivError.visibility = View.GONE
                } else {
                    progressbar.visibility = View.GONE
                    if (msg.status == MsgStatusEnum.fail) {
                        ivError.visibility = View.VISIBLE
                    } else {
                        ivError.visibility = View.GONE
                    }
                }
            }
            // Runs in both branches, so tvContent is filled even when the recall layout is
            // showing.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvContent, msg.content, 0)
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            val noUnderlineSpan = NoUnderlineSpan()
            if (tvContent.text is Spannable) {
                (tvContent.text as Spannable).setSpan(
                    noUnderlineSpan,
                    0,
                    (tvContent.text as Spannable).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            if (adapterPosition == itemCount - 1) {
                viewLastMyText.visibility = View.VISIBLE
            } else {
                viewLastMyText.visibility = View.GONE
            }

            val menuListener = MyTextPopupMenuListener(this@HolderMyText)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            menuItems.add("复制")
            // The third menu entry is added only when the message is at most 120000 ms old at bind
            // time; it stays until the row is rebound.
            if (System.currentTimeMillis() - currentMsg?.time!! <= 120000) {
                menuItems.add("撤回")
            }
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(tvContent, menuItems, menuListener)
        }
    }

    /**
     * Row for an outgoing audio message: the same playback and width logic as HolderOtherVoice,
     * plus send status, error notice and an age-limited menu entry.
     */
    inner class HolderMyVoice(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {

        private var audioControl: MessageAudioControl? = null
        var adapter = this@ChatAdapter
        var currentMsg: IMMessage? = null
        val onPlayListener = MyVoiceOnPlayListener(this)

        constructor(
            containerView: View, adapter: ChatAdapter
        ) : this(containerView) {
            this.adapter = adapter
        }

        init {
            audioControl = MessageAudioControl.getInstance(context)
            llAudio.setOnClickListener(MyVoiceClickListener(this@HolderMyVoice))
            // The error icon shown for failed sends is wired once here to
            // MyVoiceResendClickListener.
            ivError.setOnClickListener(MyVoiceResendClickListener(this@HolderMyVoice))
            ivUserAvatar.setOnClickListener(MyVoiceUserClickListener(this@HolderMyVoice))
        }

        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // The error notice for this layout goes into tvErrorMsg2.
            setErrorMsg(listener, currentMsg, msg.localExtension, tvErrorMsg2)
            if (msg.status == MsgStatusEnum.sending) {
                progressbar.visibility = View.VISIBLE
                ivError.visibility = View.GONE
            } else {
                progressbar.visibility = View.GONE
                if (msg.status == MsgStatusEnum.fail) {
                    ivError.visibility = View.VISIBLE
                } else {
                    ivError.visibility = View.GONE
                }
            }
            val audioAttachment = msg.attachment as AudioAttachment
            val millis = audioAttachment.duration
            val maxWidth =
                DensityUtil.getWindowWidth(context) * 4.0f / 7    //控件最大宽度为屏幕宽度的4/7
            val layoutParams = llAudio.layoutParams
            val fraction = millis.toFloat() / 59000             //单位毫秒，59s为满长度
            // Same width formula as the incoming audio row: dp2px(60f) at 0 ms rising to maxWidth
            // at 59000 ms.
            layoutParams.width =
                (DensityUtil.dp2px(60f) + (maxWidth - DensityUtil.dp2px(60f)) * fraction).toInt()

            llAudio.layoutParams = layoutParams

            tvDuration.tag = msg.uuid
            updateTime(millis) //控件内文案显示

            // Same three-way playback check as HolderOtherVoice.bind. In the playing branch play()
            // acts only if ivAnimation already holds the frame list.
            if (audioControl!!.isAutoPlay(msg)) {
                llAudio.performClick()

            } else if (isMessagePlaying(audioControl!!, msg)) {
                audioControl!!.changeAudioControlListener(onPlayListener) //监听事件
                play()

            } else {
                if (audioControl!!.audioControlListener != null && audioControl!!.audioControlListener == onPlayListener) {
                    audioControl!!.changeAudioControlListener(null)
                }
                /**
                 * 停止播放
                 */
                this.stop()
            }

            if (adapterPosition == itemCount - 1) {
                viewLastMyVoice.visibility = View.VISIBLE
            } else {
                viewLastMyVoice.visibility = View.GONE
            }

            val menuListener = MyVoicePopupMenuListener(this@HolderMyVoice)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            // Same 120000 ms age rule as the outgoing text menu, checked at bind time.
            if (System.currentTimeMillis() - currentMsg?.time!! <= 120000) {
                menuItems.add("撤回")
            }
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(llAudio, menuItems, menuListener)

        }

        /**
         * 时间显示内容
         */
        private fun updateTime(milliseconds: Long?) {
            if (milliseconds != null) {
                var second = TimeUtil.getSecondsByMilliseconds(milliseconds)
                if (second >= 0) tvDuration.text = "${second}s"
                else tvDuration.text = ""
            }
        }

        fun play() {
            if (ivAnimation.drawable is AnimationDrawable) {
                val frameAnim = ivAnimation.drawable as AnimationDrawable
                frameAnim.start()
            }
        }

        /**
         * Resets to the outgoing static icon, so a later play needs initPlayAnim first.
         */
        fun stop() {
            if (ivAnimation.drawable is AnimationDrawable) {
                val frameAnim = ivAnimation.drawable as AnimationDrawable
                frameAnim.stop()
                ivAnimation.setImageResource(R.mipmap.icon_voice_my_four)
            }
        }


        /**
         * Puts the right-facing frame list into ivAnimation so that play has an AnimationDrawable
         * to start.
         */
        fun initPlayAnim() {
            ivAnimation.setImageResource(R.drawable.audio_animation_list_right)
        }

        fun isTheSame(uuid: String): Boolean {
            val shownUuid = tvDuration.tag.toString()
            return !TextUtils.isEmpty(uuid) && uuid == shownUuid
        }

        private fun isMessagePlaying(audioControl: MessageAudioControl, message: IMMessage): Boolean {
            return if (audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio()!!
                    .isTheSame(message)
            ) {
                true
            } else false
        }
    }

    inner class HolderMyReCall(
        override val containerView: View
    ) : BaseViewHolder(containerView), LayoutContainer {
        private var currentMsg: IMMessage? = null

        fun bind(msg: IMMessage, show: Boolean) {
        }

    }

    /**
     * Row for an outgoing image: the same source choice and sizing as the incoming image row, plus
     * send status, error notice and an age-limited menu entry.
     */
    inner class HolderMyImage(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        val adapter get() = this@ChatAdapter
        var currentMsg: IMMessage? = null

        init {
            ivImage.setOnClickListener(MyImageClickListener(this@HolderMyImage))
            // The error icon shown for failed sends is wired once here to
            // MyImageErrorClickListener.
            ivError.setOnClickListener(MyImageErrorClickListener(this@HolderMyImage))
            ivUserAvatar.setOnClickListener(MyImageUserClickListener(this@HolderMyImage))
        }


        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // The error notice for this layout goes into tvErrorMsg1.
            setErrorMsg(listener, currentMsg, msg.localExtension, tvErrorMsg1)
            val attachment = msg.attachment as ImageAttachment
            val path = attachment.path
            val url = attachment.url
            val width = attachment.width
            val height = attachment.height
            // Same source order as the incoming image row; the download fallback uses
            // MyImageDownloadCallback.
            if (!TextUtils.isEmpty(url)) {
                Log.d("FeelikeDebug", "url=$url")
                loadImage(url, ivImage, width, height)
            } else if (!TextUtils.isEmpty(path)) {
                Log.d("FeelikeDebug", "path=$path")
                loadImage(path, ivImage, width, height)
            } else {
                ImMessageManager.getInstance().downloadMessageAttachment(
                    msg,
                    MyImageDownloadCallback(this, msg, width, height)
                )
            }
            // The same three-way status display as the outgoing text row.
            if (msg.status == MsgStatusEnum.sending) {
                progressbar.visibility = View.VISIBLE
                ivError.visibility = View.GONE
            } else {
                progressbar.visibility = View.GONE
                if (msg.status == MsgStatusEnum.fail) {
                    ivError.visibility = View.VISIBLE
                } else {
                    ivError.visibility = View.GONE
                }
            }

            if (adapterPosition == itemCount - 1) {
                viewLastMyImage.visibility = View.VISIBLE
            } else {
                viewLastMyImage.visibility = View.GONE
            }

            val menuListener = MyImagePopupMenuListener(this@HolderMyImage)

            val menuItems = ArrayList<String>()
            menuItems.add("删除")
            // Same 120000 ms age rule for the third menu entry, checked at bind time.
            if (System.currentTimeMillis() - currentMsg?.time!! <= 120000) {
                menuItems.add("撤回")
            }
            val tipMenu = TipMenu(context, 1, 1)
            tipMenu.bind(ivImage, menuItems, menuListener)
        }

        /**
         * Same tag check and size bounds as HolderOtherImage.loadImage, with
         * MyImageLoadingListener receiving the result.
         */
        fun loadImage(path: String?, imageView: ImageView?, width: Int, height: Int) {
            if (ivImage.tag == path) {
                return
            }

            if (width > 0 && height > 0) {
                var width = width.toFloat()
                var height = height.toFloat()
                // Example with dp2px(150F) = 450 and dp2px(200F) = 600: a 600×2000 image is too
                // tall, so width = 600 × 600 / 2000 = 180 and height 600.
                if (width > DensityUtil.dp2px(150F) || height > DensityUtil.dp2px(200F)) {
                    if (height > DensityUtil.dp2px(200F)) {
                        width *= DensityUtil.dp2px(200F) / height
                        height = DensityUtil.dp2px(200F).toFloat()
                    } else {
                        height *= DensityUtil.dp2px(150F) / width
                        width = DensityUtil.dp2px(150F).toFloat()
                    }
                } else if (width < DensityUtil.dp2px(100F) || height < DensityUtil.dp2px(100F)) {
                    if (width < DensityUtil.dp2px(100F)) {
                        height *= DensityUtil.dp2px(100F) / width
                        width = DensityUtil.dp2px(100F).toFloat()
                    } else {
                        width *= DensityUtil.dp2px(100F) / height
                        height = DensityUtil.dp2px(100F).toFloat()
                    }
                }
                val params = ivImage.layoutParams
                params.width = width.toInt()
                params.height = height.toInt()
                ivImage.layoutParams = params
            }
            ImageLoaderUtil.with().loadImage(context,
                path!!,
                Int.MIN_VALUE, Int.MIN_VALUE, MyImageLoadingListener(this, path))

        }
    }

    /**
     * Row for messages carrying a CustomAttachment, and for plain content otherwise, with an
     * optional tappable link line.
     */
    inner class HolderSystemMsg(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        val adapter get() = this@ChatAdapter
        var currentMsg: IMMessage? = null

        init {
            // Long-press on the content is wired once here to SystemMsgLongClickListener.
            tvContent.setOnLongClickListener(SystemMsgLongClickListener(this@HolderSystemMsg))
        }

        fun bind(msg: IMMessage, show: Boolean) {
            this.currentMsg = msg
            val time = msg.time
            setTime(show, time, tvTime)
            val account = msg.fromAccount
            setUserAvatar(context, account, ivUserAvatar)
            // getViewType sends every CustomAttachment message here, so the attachment branch is
            // the usual one and msg.content is the fallback.
            if (msg.attachment != null && msg.attachment is CustomAttachment) {
                val text = (msg.attachment as CustomAttachment).data.content
                val linkText = (msg.attachment as CustomAttachment).data.target_link_txt
                if (!linkText.isNullOrEmpty()) {
                    // The link text goes on its own line after the content. Example: content "A"
                    // and link "B" give "A\nB" with the span over indices 2 to 3.
                    val spannableString = SpannableString("$text\n$linkText")
                    val linkSpan =
                        SystemMsgLinkSpan(this@HolderSystemMsg, msg)
                    // The span starts at the first case-sensitive occurrence of linkText in the
                    // combined string, so if the content already contains linkText, that earlier
                    // copy gets the span.
                    spannableString.setSpan(
                        linkSpan,
                        spannableString.indexOf(
                            linkText,
                            0,
                            false
                        ),
                        spannableString.indexOf(
                            linkText,
                            0,
                            false
                        ) + linkText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tvContent.text = spannableString
                }
                else {
                    tvContent.text = text
                }
            }
            else {
                tvContent.text = msg.content
            }

            // Needed for taps on SystemMsgLinkSpan to reach it.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            if (adapterPosition == itemCount - 1) {
                viewLast.visibility = View.VISIBLE
            } else {
                viewLast.visibility = View.GONE
            }
        }
    }

    /**
     * Not an inner class because it uses nothing from the adapter. It is the fallback row for any
     * view type without its own holder.
     */
    class HolderDefault(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        fun bind(msg: IMMessage) {
            // Custom messages with a CustomAttachment show its data.content; every other case
            // shows msg.content.
            if (msg.msgType == MsgTypeEnum.custom) {
                if (msg.attachment != null && msg.attachment is CustomAttachment) {
                    tvContent.text = (msg.attachment as CustomAttachment).data.content
                }
                else {
                    tvContent.text = msg.content
                }
            }
            else {
                tvContent.text = msg.content
            }
        }
    }

    /**
     * Each code gets its own layout and holder. The audio holders use their secondary constructor
     * with this@ChatAdapter, and any other code gets the default layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        return when (viewType) {
            TYPE_OTHER_TEXT -> {
                HolderOtherText(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_other_text, parent, false)
                )
            }
            TYPE_OTHER_VOICE -> {
                HolderOtherVoice(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_other_audio, parent, false)
                        ,this@ChatAdapter
                )
            }
            TYPE_OTHER_IMAGE -> {
                HolderOtherImage(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_other_image, parent, false)
                )
            }
            TYPE_MY_TEXT -> {
                HolderMyText(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_my_text, parent, false)
                )
            }
            TYPE_MY_VOICE -> {
                HolderMyVoice(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_my_audio, parent, false)
                        , this@ChatAdapter
                )
            }
            TYPE_MY_IMAGE -> {
                HolderMyImage(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_my_image, parent, false)
                )
            }

            TYPE_SYSTEM_MSG -> {
                HolderSystemMsg(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_sysmte, parent, false)
                )
            }

            else -> {
                HolderDefault(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_chat_msg_default, parent, false)
                )
            }
        }
    }

    /**
     * Dispatches on getItemViewType again and casts the holder, which relies on onCreateViewHolder
     * having built the matching holder class for the same code.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_OTHER_TEXT -> {
                (holder as HolderOtherText).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_OTHER_VOICE -> {
                (holder as HolderOtherVoice).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_OTHER_IMAGE -> {
                (holder as HolderOtherImage).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_MY_TEXT -> {
                (holder as HolderMyText).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_MY_VOICE -> {
                (holder as HolderMyVoice).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_MY_IMAGE -> {
                (holder as HolderMyImage).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            TYPE_SYSTEM_MSG -> {
                (holder as HolderSystemMsg).bind(
                    datas[position],
                    shouldShowTime(position)
                )
            }
            else -> {
                (holder as HolderDefault).bind(datas[position])
            }
        }
    }

    /**
     * The first row always shows its time. Any later row shows it when the gap to the row above
     * exceeds 600000 ms, in either direction because of abs. Example: 1000000 then 1600000 differ
     * by exactly 600000 → hidden; 1600001 → shown.
     */
    private fun shouldShowTime(position: Int): Boolean {
        if (position == 0) return true
        val current = datas?.get(position)
        val last = datas?.get(position - 1)
        return Math.abs(last!!.time - current!!.time) > 600000  //消息时间间隔超过10分钟
    }

    /**
     * A null list or null element gives 0, which is TYPE_DEFAULT.
     */
    override fun getItemViewType(position: Int): Int {
        return datas?.get(position)?.let {
            getViewType(it)
        } ?: 0
    }

    /**
     * A CustomAttachment wins over direction and type. Then direct In means incoming and any other
     * direction outgoing, and any msgType other than image or audio becomes a text row.
     */
    override fun getViewType(item: IMMessage): Int {
        return if (item.attachment != null && item.attachment is CustomAttachment) {
            TYPE_SYSTEM_MSG
        } else {
            if (item.direct == MsgDirectionEnum.In) {
                if (item.msgType == MsgTypeEnum.image) TYPE_OTHER_IMAGE
                else if (item.msgType == MsgTypeEnum.audio) TYPE_OTHER_VOICE
                else TYPE_OTHER_TEXT
            } else {
                if (item.msgType == MsgTypeEnum.image) TYPE_MY_IMAGE
                else if (item.msgType == MsgTypeEnum.audio) TYPE_MY_VOICE
                else TYPE_MY_TEXT
            }
        }
    }

    /**
     * Rows are keyed by uuid; a null item gives an empty key.
     */
    override fun getItemKey(item: IMMessage?): String {
        return item?.uuid ?: ""
    }

    /**
     * Appends new messages, or updates a single outgoing message in place, then re-sorts by time.
     */
    fun addMessage(messages: MutableList<IMMessage>?) {
        if (messages == null) return
        if (datas == null)
            datas = mutableListOf()
        // An empty list changes nothing and sends no notification.
        if (messages.size > 0) {
            // Only a lone outgoing message is matched by uuid: each matching entry gets its status
            // and content copied in, and nothing is appended. Example: a message returns with the
            // same uuid and a new status → the list size stays the same. Batches and incoming
            // messages are appended with no uuid check.
            if (messages.size == 1 && messages[0].direct == MsgDirectionEnum.Out)
            {
                var isAdded = false
                datas.run {
                    forEach {
                        if (it.uuid == messages[0].uuid)   //于已存在的记录uuid相同说明是同一条记录，则更新字段
                        {
                            it.status = messages[0].status
                            it.content = messages[0].content
                            isAdded = true
                        }
                    }
                }
                if (!isAdded) {
                    datas.addAll(messages)
                }
            }
            else {
                datas.addAll(messages)
            }
            // Sorts by time ascending; sortBy is stable, so equal times keep their insertion
            // order. The full notify then rebinds every row's time flag and spacer.
            if (datas.size > 1) datas.sortBy { it.time }
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the entry with the same uuid, or inserts the message at its place in time order.
     */
    fun refreshMessage(message: IMMessage?) {
        if (message == null) return
        // An empty list simply takes the message.
        if (datas.size == 0) {
            datas.add(message)
            notifyDataSetChanged()
        }
        else
        {
            var lastIndex = -1
            var isFound = false
            datas?.forEachIndexed { index, it ->
                if (it.uuid == message.uuid)   //于已存在的记录uuid相同说明是同一条记录，则替换该记录
                {
                    datas.set(index, message)
                    // notifyItemChanged rebinds only the replaced row; the loop keeps going, and
                    // any other entry with the same uuid is replaced too.
                    notifyItemChanged(index)
                    isFound = true
                }
                else {
                    // lastIndex ends as the last index whose time is not greater than the new
                    // message's time, or as -1 if none is. The new message goes right
                    // after it.
                    if (it.time <= message.time) {
                        lastIndex = index
                    }
                }
            }
            // Example: times 10, 20, 30 and a new message at 25 → lastIndex 1, insert at 2; at 5 →
            // lastIndex -1, insert at 0; at 20 → right after the existing 20. The position is only
            // correct when datas is already sorted by time.
            if (!isFound) {
                datas?.add(lastIndex + 1, message)
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Removes the first entry with a matching uuid. The return leaves deleteMessage right after
     * the removal, so forEach does not go on over the changed list. With no match nothing changes
     * and no notification is sent.
     */
    fun deleteMessage(message: IMMessage?) {
        if (message == null) return
        if (datas != null && datas.size > 0) {
            datas?.forEach {
                if (it.uuid == message.uuid)
                {
                    datas.remove(it)
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    /**
     * Returns the element at index 0, which after addMessage's ascending sort is the earliest
     * message; null for a null or empty list.
     */
    fun getLastMsg() :IMMessage? {
        if (datas != null && datas.size > 0) {
            return datas[0]
        }
        return null
    }

    fun SetToUserInfo(userInfo:ChatUserInfo) {
    }




}
