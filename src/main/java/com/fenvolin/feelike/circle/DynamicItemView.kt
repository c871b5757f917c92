/*
 * Renders one feed entry from a SimpleDynamicBean: avatar, name, time, text, location, like and
 * comment counts, one large photo or a photo grid, and an audio strip. init inflates the layout
 * and wires every tap to an OnDynamicClickListener, to the like toggle or to the shared
 * AudioPlayManager. setData fills the views and runs again whenever the view is reused for another
 * bean. Asynchronous callbacks (image load, like responses, player events) first check that the
 * bean they belong to is still the bound one before touching views.
 */
package com.fenvolin.feelike.circle

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lormedex.feizao.common.player.IMediaPlayer
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.image.listener.ImageLoadingListener
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.circle.bean.LikeResult
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.player.AudioPlayManager
import com.fenvolin.feelike.utils.TimeUtil
import kotlinx.android.synthetic.main.view_dynamic_item.view.*

class DynamicItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    // Bound bean, null until setData; every click handler does nothing while it is null.
    private var data: SimpleDynamicBean? = null
    private var listener: OnDynamicClickListener? = null
    // Built once in init, so the play tap and setData both register this same instance with
    // AudioPlayManager.
    private var playListener: IMediaPlayer.DefaultEventListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_item, this)
        llLike.setOnClickListener { this.likeUnlikeDynamic() }
        ivMore.setOnClickListener { data?.run { listener?.onMoreClick(data!!) } }
        ivUserAvatar.setOnClickListener {
            data?.run {
                // Scope 0 passes only fuser_id to onGoUserDetail; any other scope passes the whole
                // bean to onGoPublishUser.
                if (data?.scope == 0) {
                    listener?.onGoUserDetail(data!!.fuser_id)
                } else {
                    listener?.onGoPublishUser(data!!)
                }
            }
        }

        setOnClickListener { data?.run { listener?.onItemClick(data!!) } }

        // The single large photo opens the viewer at index 0 with the bean's image list.
        ivOnePhoto.setOnClickListener {
            data?.run {
                data?.images?.run {
                    if (data?.images!!.size > 0) {
                        listener?.onPhotoClick(0, data?.images!!)
                    }
                }
            }
        }

        layoutImage.setOnItemClickListener(object : DynamicNineGridLayout.OnDynamicPhotoClickListener {
            // The photos argument is not used; the bean's own image list goes out with the tapped
            // position.
            override fun onClick(position: Int, photos: MutableList<CommonContentBean>) {
                data?.run {
                    data?.images?.run {
                        if (data?.images!!.size > 0) {
                            listener?.onPhotoClick(position, data?.images!!)
                        }
                    }
                }
            }
        })

        llComment.setOnClickListener { data?.run { listener?.onCommentClick(data!!) } }

        // Each callback first checks showsCurrentAudio, because the manager may still hold this
        // listener after the view was rebound or another item's audio started.
        playListener = object : IMediaPlayer.DefaultEventListener() {
            override fun onProgress(currentMs: Long, totalMs: Long) {
                if (!showsCurrentAudio()) return
                // Percent played, e.g. 30000 of 120000 ms gives 25.
                progressBar.progress = (currentMs.toFloat() / totalMs * 100).toInt()
            }

            override fun onPause() {
                if (!showsCurrentAudio()) return
                ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
            }

            override fun onStart() {
                if (!showsCurrentAudio()) return
                ivPlayPause.setImageResource(R.mipmap.icon_circle_pause_audio)
            }

            override fun onEnded() {
                if (!showsCurrentAudio()) return
                // The strip ends with the bar back at 0 and the play icon showing, ready for
                // another start.
                progressBar.progress = progressBar.max
                progressBar.progress = 0
                ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
            }
        }

        ivPlayPause.setOnClickListener {
            data?.run {
                // A tap on the current audio toggles it. Otherwise this view's listener is
                // registered before play so it receives the first events.
                if (AudioPlayManager.getInstance().isCurrentAudio(data!!.audio_url)) {
                    AudioPlayManager.getInstance().startOrPause()
                } else {
                    AudioPlayManager.getInstance().setEventListener(playListener)
                    AudioPlayManager.getInstance().play(data!!.audio_url)
                }

            }
        }
    }

    // True only when a bean is bound and its audio_url is the manager's current audio.
    private fun showsCurrentAudio(): Boolean {
        return data != null && AudioPlayManager.getInstance().isCurrentAudio(data!!.audio_url)
    }

    // Rebuilds the text, replacing each URLSpan with one over the same range that draws no
    // underline. Flags are passed as 0.
    private fun stripUnderlines(textView: TextView) {
        val spannable = SpannableString(textView.text)
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        for (span in spans) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            val span2 = URLSpanNoUnderline(span.url)
            spannable.setSpan(span2, start, end, 0)
        }
        textView.text = spannable
    }

    private class URLSpanNoUnderline(url: String?) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            // The base styling is kept and only the underline is turned off.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    fun setNeedExpand(isNeed: Boolean) {
        tvContent.setNeedExpend(isNeed)
    }

    // Stores the bean, then sets every section's visibility and content from it. Sections left out
    // would keep values from the previously bound bean.
    fun setData(dynamicBean: SimpleDynamicBean) {
        this.data = dynamicBean
        this.data?.run {
            // "_100" is appended to the head URL. bg_head_woman_small is passed as the default
            // image.
            ImageLoaderUtil.with().loadImage(context, ivUserAvatar, data!!.fuser_head_url+"_100", 0, R.mipmap.bg_head_woman_small)
            tvUserName.text = data!!.fuser_name
            tvPublishTime.text = TimeUtil.getDynamicShowTime(data!!.create_time)
            // Null or empty content hides the text. Otherwise trailing whitespace is trimmed.
            if (data!!.content.isNullOrEmpty()) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                tvContent.setContent(data!!.content!!.trimEnd())
            }
            // With city "A" and detail "A" the text is "A市", or "A" if the city already contains
            // 市. With a different detail it is "A·detail". Without a detail it is the city alone.
            // Without a city the row is hidden even if a detail exists.
            if (TextUtil.isNotEmpty(data!!.city)) {
                llLocation.visibility = View.VISIBLE
                if (TextUtil.isNotEmpty(data!!.detail_address)) {
                    if (data!!.city == data!!.detail_address) {
                        if (data!!.city!!.contains("市")) {
                            tvLocation.text = "${data!!.city}"
                        } else {
                            tvLocation.text = "${data!!.city}市"
                        }
                    } else {
                        tvLocation.text = "${data!!.city}·${data!!.detail_address}"
                    }
                } else {
                    tvLocation.text = data!!.city
                }
            } else {
                llLocation.visibility = View.GONE
            }
            // A nonzero like_id means the item is liked; likeUnlikeDynamic uses the same test to
            // choose unlike or like.
            if (data!!.like_id != 0) {
                ivLike.setImageResource(R.mipmap.icon_circle_my_like)
            } else {
                ivLike.setImageResource(R.mipmap.icon_circle_like)
            }
            // 999 shows "999"; 1000 shows "999+".
            tvCommentCount.text = if (data!!.comment_count > 999) "999+" else data!!.comment_count.toString()
            tvLikeCount.text = if (data!!.like_count > 999) "999+" else data!!.like_count.toString()

            // With no images both views are hidden, one image uses the large view, and two or more
            // use the grid.
            if (data!!.images == null || data!!.images.isEmpty()) {
                ivOnePhoto.visibility = View.GONE
                layoutImage.visibility = View.GONE
            } else if (data!!.images.size == 1) {
                //一张图片时，显示大图
                ivOnePhoto.visibility = View.VISIBLE
                layoutImage.visibility = View.GONE

                // "_400" is appended to the image URL. The view is sized only once the drawable
                // arrives.
                ImageLoaderUtil.with().loadImage(context, data!!.images[0].value + "_400", object : ImageLoadingListener {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadingComplete(resource: Drawable?) {
                        // The view may have been rebound during the load, so a stale drawable is
                        // dropped.
                        if (data !== dynamicBean) return
                        resource?.run {
                            val width = this.intrinsicWidth
                            val height = this.intrinsicHeight
                            var realWidth = width.toFloat()
                            var realHeight = height.toFloat()
                            //图片宽最大170dp,高最大200dp,最小100dp
                            if (width > DensityUtil.dp2px(170f) || height > DensityUtil.dp2px(200f)) {
                                // Compares the image's height/width ratio with 200/170 by
                                // cross-multiplying. At a density where dp2px(x) = x, 340x200
                                // gives 34000 < 68000, so the width is capped to 170 and the
                                // height becomes 100. 100x400 gives 68000 >= 20000, so the height
                                // is capped to 200 and the width becomes 50.
                                if (height * DensityUtil.dp2px(170f) >= width * DensityUtil.dp2px(200f)) {
                                    realHeight = DensityUtil.dp2px(200f).toFloat()
                                    realWidth = width.toFloat() / height * DensityUtil.dp2px(200f)
                                } else {
                                    realWidth = DensityUtil.dp2px(170f).toFloat()
                                    realHeight = height.toFloat() / width * DensityUtil.dp2px(170f)
                                }
                            } else if (width < DensityUtil.dp2px(100f) || height < DensityUtil.dp2px(100f)) {
                                // Only reached when neither side is over its maximum. With
                                // dp2px(x) = x, 50x80 becomes 100x160 and 150x60 becomes 250x100,
                                // keeping the aspect ratio.
                                if (width < DensityUtil.dp2px(100f)) {
                                    realWidth = DensityUtil.dp2px(100f).toFloat()
                                    realHeight = height.toFloat() / width * DensityUtil.dp2px(100f)
                                } else {
                                    realHeight = DensityUtil.dp2px(100f).toFloat()
                                    realWidth = width.toFloat() / height * DensityUtil.dp2px(100f)
                                }
                            }

                            // The computed size is applied to the layout params before the
                            // drawable is set.
                            val layoutParams = ivOnePhoto.getLayoutParams()
                            layoutParams.width = realWidth.toInt()
                            layoutParams.height = realHeight.toInt()
                            ivOnePhoto.setLayoutParams(layoutParams)
                            ivOnePhoto.setImageDrawable(resource)

                        }
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {}

                    override fun onLoadStarted(placeholder: Drawable?) {}
                })
            } else {
                ivOnePhoto.visibility = View.GONE
                layoutImage.visibility = View.VISIBLE
                // The grid receives the full image list.
                layoutImage.setImagesData(data!!.images)
            }
            if (TextUtil.isEmpty(data!!.audio_url)) {
                llAudio.visibility = View.GONE
            } else {
                llAudio.visibility = View.VISIBLE
                // audio_duration is divided by 1000 with integer division, so 65400 shows "65s".
                tvAudioDuration.text = "${data!!.audio_duration / 1000}s"
                // The icon follows whether the manager is playing this URL right now.
                if (AudioPlayManager.getInstance().isPlaying(data!!.audio_url)) {
                    ivPlayPause.setImageResource(R.mipmap.icon_circle_pause_audio)
                } else {
                    ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
                }
                // Re-registering on bind keeps a reused view receiving events for audio that is
                // already current.
                if (AudioPlayManager.getInstance().isCurrentAudio(data!!.audio_url)) {
                    AudioPlayManager.getInstance().setEventListener(playListener)
                }
            }
        }


    }

    // A nonzero like_id sends unlike with like_id and _id; otherwise like is sent with _id. Only
    // inside onResult are the bean's count and like_id changed, the views updated if the bean is
    // still bound, and the bean sent over RxBus.
    private fun likeUnlikeDynamic() {
        data?.let {
            if (it.like_id != 0) {
                RetrofitManger.getInstance().getService(AppDataService::class.java)
                        .unLikeDynamic(it.like_id, it._id, null)
                        .dispatchDefault()
                        .autoProcess()
                        .subscribe(object : ApiObservable<BaseResult<Any>>() {
                            override fun onResult(t: BaseResult<Any>?) {
                                // The count is kept from going below 0.
                                if (it.like_count > 0) {
                                    it.like_count--
                                }
                                it.like_id = 0
                                if (data === it) tvLikeCount.text = if (it.like_count > 999) "999+" else it.like_count.toString()
                                if (data === it) ivLike.setImageResource(R.mipmap.icon_circle_like)
                                RxBus.getInstance().send(it)
                            }
                        })
            } else {
                RetrofitManger.getInstance().getService(AppDataService::class.java)
                        .likeDynamic(it._id, null)
                        .dispatchDefault()
                        .autoProcess()
                        .subscribe(object : ApiObservable<BaseResult<LikeResult>>() {
                            override fun onResult(t: BaseResult<LikeResult>) {
                                it.like_count++
                                if (data === it) tvLikeCount.text = if (it.like_count > 999) "999+" else it.like_count.toString()
                                // The server's like_id is stored so the next tap takes the unlike
                                // branch.
                                it.like_id = t.data.like_id
                                if (data === it) ivLike.setImageResource(R.mipmap.icon_circle_my_like)
                                RxBus.getInstance().send(it)
                            }
                        })
            }
        }
    }

    // The grid receives the bean bound at this moment, so calling this before setData passes null.
    fun setOnDynamicClickListener(listener: OnDynamicClickListener) {
        this.listener = listener
        layoutImage.setOnDynamicClickListener(listener, data)
    }
}
