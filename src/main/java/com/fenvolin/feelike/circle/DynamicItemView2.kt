/*
 * Renders one dynamic feed entry from a SimpleDynamicBean: avatar, name, time, text, location,
 * like and comment counts, one or several images, and an audio clip. setData stores the bean and
 * fills the views. The click handlers read that stored bean and pass it to the
 * OnDynamicClickListener given through setOnDynamicClickListener. Liking calls the network
 * service, changes the bean's like_id and like_count, redraws only if that bean is still bound,
 * and posts the bean on RxBus. Audio goes through the shared AudioPlayManager, and every playback
 * callback first checks that the manager's current audio is this item's.
 */
package com.fenvolin.feelike.circle

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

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

import kotlinx.android.synthetic.main.view_dynamic_item2.view.*

class DynamicItemView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    // Receiver for item, avatar, photo, comment and more clicks; while it is null those clicks do
    // nothing.
    private var listener: OnDynamicClickListener ? = null

    // Bean currently bound by setData, null until the first call; async callbacks compare it by
    // identity to spot a view that was rebound in the meantime.
    private var data : SimpleDynamicBean? = null

    // Created once in init and handed to AudioPlayManager.setEventListener, either when this item
    // starts playback or when it is bound to the audio already current.
    private var playListener: IMediaPlayer.DefaultEventListener? = null

    init {
        // Inflating with this as root attaches the layout's children, so the synthetic view
        // references used below work only after this line.
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_item2,this)

        // Toggles the like: like_id decides whether an unlike or a like request is sent.
        llLike.setOnClickListener {
            likeUnlikeDynamic()
        }

        ivMore.setOnClickListener {
            if (data!= null && listener != null) {
                listener!!.onMoreClick(data!!)
            }
        }

        ivUserAvatar.setOnClickListener {
            if (data != null) {
                // Scope 0 opens the user detail by fuser_id; any other scope passes the whole bean
                // to onGoPublishUser. setData shows the only-me label just for scope 1.
                if (data!!.scope == 0) {
                    var fUserId = data!!.fuser_id
                    listener?.onGoUserDetail(fUserId)
                } else {
                    listener?.onGoPublishUser(data!!)
                }
            }
        }

        this.setOnClickListener {
            if (data != null && listener != null) {
                listener!!.onItemClick(data!!)
            }
        }

        this.ivOnePhoto.setOnClickListener {
            // The single-photo view always stands for index 0 of the bean's images.
            if (data != null && data!!.images != null && data!!.images.size > 0 && listener != null){
                listener!!.onPhotoClick(0,data!!.images)
            }
        }

        // The grid's position is used, but the images passed on come from the bound bean, not from
        // the callback's list.
        this.layoutImage.setOnItemClickListener(object : DynamicNineGridLayout.OnDynamicPhotoClickListener{
            override fun onClick(position: Int, list: List<CommonContentBean>) {
                if (data != null && data!!.images != null && data!!.images.size > 0 && listener != null) {
                    listener!!.onPhotoClick(position, data!!.images)
                }
            }
        })

        this.llComment.setOnClickListener {
            if(data != null&& listener!= null) {
                listener!!.onCommentClick(data!!)
            }
        }

        playListener = object : IMediaPlayer.DefaultEventListener() {
            override fun onProgress(currentMs: Long, totalMs: Long) {
                // The manager may still hold this listener after the view has been rebound to
                // another bean, so events for audio this item no longer shows are dropped.
                if (!showsCurrentAudio()) return
                // Percent played: 1500 of 6000 ms gives 0.25 * 100 = 25. A totalMs of 0 makes the
                // float division Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
                progressBar.progress =(currentMs / totalMs.toFloat() * 100).toInt()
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
                // The bar is filled to max and then reset to 0, so it ends empty with the play
                // icon showing.
                progressBar.progress = progressBar.max
                progressBar.progress = 0
                ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
            }
        }
        this.ivPlayPause.setOnClickListener {
            if (data != null) {
                // The same audio only toggles. Other audio first gets this view's listener and
                // then starts, so its start and progress events reach this item.
                if (AudioPlayManager.getInstance().isCurrentAudio(data!!.audio_url)) {
                    //同一个值
                    AudioPlayManager.getInstance().startOrPause()
                } else {
                    AudioPlayManager.getInstance().setEventListener(playListener)
                    AudioPlayManager.getInstance().play(data!!.audio_url)
                }
            }
        }
    }

    fun setNeedExpand(isNeed : Boolean) {
        tvContent.setNeedExpend(isNeed)
    }

    // True only when a bean is bound and its audio_url is the manager's current audio.
    private fun showsCurrentAudio(): Boolean {
        return data != null && AudioPlayManager.getInstance().isCurrentAudio(data!!.audio_url)
    }


    fun setData(dynamicBean: SimpleDynamicBean)
    {
        this.data = dynamicBean

        // Inside apply the receiver is the bound bean, so unqualified names such as content,
        // images and like_id are its fields.
        data?.apply {
            if (data!!.scope == 1) {
                tvIsOnlyMe.visibility = View.VISIBLE
            } else {
                tvIsOnlyMe.visibility = View.GONE
            }

            // The avatar URL gets a "_100" suffix, and the given mipmap is the placeholder or
            // fallback.
            ImageLoaderUtil.with().loadImage(context,ivUserAvatar,fuser_head_url+"_100",0,R.mipmap.bg_head_woman_small)

            tvUserName.text = fuser_name
            tvPublishTime.text = TimeUtil.getDynamicShowTime(create_time)
            // Null or empty text hides the view; otherwise trailing whitespace is trimmed before
            // display.
            if ( content == null || content.length == 0 ) {
                tvContent.visibility = View.GONE
            } else {
                tvContent.visibility = View.VISIBLE
                tvContent.setContent(content.trimEnd())
            }

            if ( TextUtil.isNotEmpty(city)) {
                llLocation.visibility = View.VISIBLE
                if (TextUtil.isNotEmpty(detail_address)) {
                    // Equal city and detail show the city once, with 市 appended if missing.
                    // Different values show "city·detail", and no detail shows the city alone.
                    if (city == detail_address) {
                        if (city.contains("市")) {
                            tvLocation.text = "${city}"
                        } else {
                            tvLocation.text = "${city}市"
                        }
                    } else {
                        tvLocation.text = "${city}·${detail_address}"
                    }
                } else {
                    tvLocation.text = "${city}"
                }
            } else {
                llLocation.visibility = View.GONE
            }

            // A nonzero like_id means the entry is liked; the same id is later sent to unlike it.
            if (like_id != 0) {
                ivLike.setImageResource(R.mipmap.icon_circle_my_like)
            } else {
                ivLike.setImageResource(R.mipmap.icon_circle_like)
            }
            // Counts above 999 are capped in the text: 1000 shows "999+", 999 shows "999".
            tvCommentCount.text = if (comment_count > 999 )  "999+" else "${comment_count}"
            tvLikeCount.text = if (like_count > 999 ) "999+" else "${like_count}"

            // No images hides both image views. One image uses ivOnePhoto sized from the loaded
            // drawable, and two or more go to the grid.
            if ( images == null ||  images.size == 0) {
                ivOnePhoto.visibility = View.GONE
                layoutImage.visibility = View.GONE
            } else if (images.size ==1){
                ivOnePhoto.visibility = View.VISIBLE
                layoutImage.visibility = View.GONE
                ImageLoaderUtil.with().loadImage(context,images.get(0).value+"_400",object : ImageLoadingListener{
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    }

                    override fun onLoadingComplete(resource: Drawable?) {
                        // Drops a load that finishes after this view was rebound to another bean,
                        // so a recycled row never shows a stale photo or size.
                        if (this@DynamicItemView2.data !== this@apply) return
                        resource?.apply {
                            var width = resource.intrinsicWidth.toFloat()
                            var height = resource.intrinsicHeight.toFloat()

                            // If the image fits a 170×200 dp box, it keeps its size unless a side
                            // is under 100 dp; that side then grows to 100 dp with the aspect
                            // ratio kept. At density 1, an 80×160 px image becomes 100×200.
                            if (width <= DensityUtil.dp2px(170f) && height <= DensityUtil.dp2px(200f)) {
                                // After upscaling, the other side is not clamped back into the
                                // 170×200 box.
                                if (width < DensityUtil.dp2px(100f) || height < DensityUtil.dp2px(100f)) {
                                    if (width < DensityUtil.dp2px(100f)) {
                                        width = DensityUtil.dp2px(100f).toFloat()
                                        height = resource.intrinsicHeight.toFloat() / resource.intrinsicWidth.toFloat() * width
                                    } else {
                                        height = DensityUtil.dp2px(100f).toFloat()
                                        width = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight.toFloat() * height
                                    }
                                }
                            } else if ((height * DensityUtil.dp2px(170f) >= width * DensityUtil.dp2px(200f)) ) {
                                height = DensityUtil.dp2px(200f).toFloat()
                                width = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight.toFloat() * height
                            } else {
                                width = DensityUtil.dp2px(170f).toFloat()
                                height = resource.intrinsicHeight.toFloat() / resource.intrinsicWidth.toFloat() * width
                            }

                            var layoutParams = ivOnePhoto.layoutParams
                            // toInt truncates, so 127.5 px becomes 127.
                            layoutParams.width = width.toInt()
                            layoutParams.height = height.toInt()
                            ivOnePhoto.layoutParams = layoutParams
                            ivOnePhoto.setImageDrawable(resource)

                        }
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                    }

                })
            } else {
                ivOnePhoto.visibility = View.GONE
                layoutImage.visibility = View.VISIBLE
                layoutImage.setImagesData(images)
            }

            if (TextUtil.isEmpty(audio_url)) {
                llAudio.visibility = View.GONE
            } else {
                llAudio.visibility = View.VISIBLE
                // audio_duration is in milliseconds and integer division truncates: 5999 shows
                // "5s".
                tvAudioDuration.text = "${audio_duration / 1000}s"
                // The icon reflects the manager's state at bind time; later changes arrive through
                // playListener.
                if (AudioPlayManager.getInstance().isPlaying(audio_url)) {
                    ivPlayPause.setImageResource(R.mipmap.icon_circle_pause_audio)
                } else {
                    ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
                }
                // Registers the listener again for the audio already current, so progress and icon
                // updates resume after this item is rebound to it.
                if (AudioPlayManager.getInstance().isCurrentAudio(audio_url)) {
                    AudioPlayManager.getInstance().setEventListener(playListener)
                }
            }
        }
    }

    /**
     * 点赞/取消赞
     */
    private fun likeUnlikeDynamic() {
        // Both callbacks change this captured bean even if the view has since been rebound; only
        // the view updates are guarded.
        data?.apply {
            if (like_id != 0 ) {
                RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .unLikeDynamic(like_id,_id,null)
                    .dispatchDefault()
                    .autoProcess()
                    .subscribe(object : ApiObservable<BaseResult<Any>>(){
                        override fun onResult(t: BaseResult<Any>?) {
                            // Keeps the count from going below zero.
                            if (like_count > 0) {
                                like_count = like_count - 1
                            }
                            like_id = 0
                            // The count text and icon change only while the same bean is still
                            // bound.
                            if (this@DynamicItemView2.data === this@apply) tvLikeCount.text = if (like_count > 999 ) "999+" else "${like_count}"
                            if (this@DynamicItemView2.data === this@apply) ivLike.setImageResource(R.mipmap.icon_circle_like)
                            // Posts the changed bean so RxBus subscribers can sync their copies.
                            RxBus.getInstance().send(this@apply)
                        }
                    })
            } else {
                RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .likeDynamic(_id,null)
                    .dispatchDefault()
                    .autoProcess()
                    .subscribe(object : ApiObservable<BaseResult<LikeResult>>(){
                        // The like_id returned here is stored so a later tap can send the unlike
                        // request.
                        override fun onResult(t: BaseResult<LikeResult>) {
                            like_count = like_count + 1
                            if (this@DynamicItemView2.data === this@apply) tvLikeCount.text = if (like_count > 999 ) "999+" else "${like_count}"
                            like_id = t.data.like_id
                            if (this@DynamicItemView2.data === this@apply) ivLike.setImageResource(R.mipmap.icon_circle_my_like)
                            RxBus.getInstance().send(this@apply)
                        }
                    })
            }
        }
    }


    fun setOnDynamicClickListener(listener: OnDynamicClickListener) {
        this.listener = listener
        // Gives the grid the listener plus the bean bound at this moment, which is null if setData
        // has not run yet.
        this.layoutImage.setOnDynamicClickListener(listener,data)
    }
}
