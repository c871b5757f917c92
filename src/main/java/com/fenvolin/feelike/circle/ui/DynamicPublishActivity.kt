/*
 * Lets the user compose and publish a post made of text plus either photos or one voice recording,
 * with an optional location and a toggle that sets the post's scope. A press-and-hold recorder is
 * driven by the touch listener on llAudioRecord; the activity is its IAudioRecordCallback, so the
 * onRecord* methods update the UI and store voiceFilePath and voiceTime. Publishing runs in
 * stages: onPublish resets the shared request and counters, uploads the voice file or the photos
 * one at a time, and each path ends in uploadAll, which fills the request and posts it. Location
 * arrives through an RxBus event from LocationSelectActivity, and a successful publish broadcasts
 * PublishDynamicSuccessEvent before finishing.
 */
package com.fenvolin.feelike.circle.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.lormedex.feizao.common.player.IMediaPlayer
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.dp
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.GridItemDecoration
import com.mimeren.basemodule.recyclerview.JGridLayoutManager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.circle.bean.PublicDynamicRequest
import com.fenvolin.feelike.circle.viewbinder.PublishDynamicPhotoAdapter
import com.fenvolin.feelike.constant.LocationSelectEvent
import com.fenvolin.feelike.constant.PublishDynamicSuccessEvent
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.player.AudioPlayManager
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.widget.dialog.LoadingDialog
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_dynamic_publish.*

import java.io.File

/**
 * description：发布动态
 */
class DynamicPublishActivity : BaseActivity(), IAudioRecordCallback {
    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_publish
    }

    override fun initData() {

    }

    /**
     * Set true while a finger is on the record button; onRecordStart checks it to decide whether
     * to show the recording animation.
     */
    var touched = false
    var touchedDownX = 0f
    var touchedDownY = 0f
    /**
     * Raw screen coordinates of the latest ACTION_MOVE, read by isCancelRecord when the finger
     * moves and when it lifts.
     */
    var touchedMoveX = 0f
    var touchedMoveY = 0f

    /**
     * Holds the selected photos. onPublish reads its data to decide whether photos must be
     * uploaded, and startRecord empties it.
     */
    lateinit var adapter: PublishDynamicPhotoAdapter


    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        adapter = PublishDynamicPhotoAdapter(this)
        // Three-column grid; the decoration uses the same column count so the spacing lines up
        // with the layout manager.
        recyclerViewPhoto.layoutManager = JGridLayoutManager(this, 3)
        recyclerViewPhoto.adapter = adapter
        recyclerViewPhoto.addItemDecoration(
            GridItemDecoration(3, 3.dp, 8.dp, false)
        )

        // Attached to the shared AudioPlayManager only when this file starts playing, in the
        // ivPlayPause handler, so it reacts to playback of this post's voice file.
        playListener = object : IMediaPlayer.DefaultEventListener() {
            override fun onProgress(currentMs: Long, totalMs: Long) {
                // Progress as a percentage, for example 1500 ms of 6000 ms gives 25.
                progressBar.progress = (currentMs.toFloat() / totalMs * 100).toInt()
            }

            override fun onPause() {
                ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
            }

            override fun onStart() {
                ivPlayPause.setImageResource(R.mipmap.icon_circle_pause_audio)
            }

            override fun onEnded() {
                // Fills the bar and then resets it to 0, stops the shared player and restores the
                // play icon, so the next tap starts again from the beginning.
                progressBar.progress = progressBar.max
                progressBar.progress = 0
                AudioPlayManager.getInstance().stop()
                ivPlayPause.setImageResource(R.mipmap.icon_circle_play_audio)
            }
        }

        llAddVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Recording clears every selected photo (see startRecord), so the user confirms
                // first when photos exist; otherwise recording opens at once.
                if (adapter.data != null && adapter.data!!.isNotEmpty()) {
                    NormalDialog.Builder(this@DynamicPublishActivity)
                        .isCancelableOnTouchOutside(false)
                        .message("添加语音会删除已添加的图片，确定要录音吗？")
                        .negativeText("取消")
                        .positiveText("确定")
                        .positiveListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                startRecord()
                            }
                        })
                        .create()
                        .show()
                } else {
                    startRecord()
                }
            }
        })

        ivDeleteVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Forgets the recorded file so onPublish no longer uploads a voice note, shows the
                // photo grid and add-voice button again, and pauses playback.
                voiceFilePath = null
                voiceTime = 0
                llAudio.visibility = View.GONE
                llAddVoice.visibility = View.VISIBLE
                recyclerViewPhoto.visibility = View.VISIBLE
                AudioPlayManager.getInstance().pause()
            }
        })

        ivPlayPause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (voiceFilePath.isNullOrEmpty()) {
                    return
                }
                // If this file is already loaded in the shared player, the tap toggles play/pause;
                // otherwise it attaches playListener and starts this file.
                if (AudioPlayManager.getInstance().isCurrentAudio(voiceFilePath)) {
                    AudioPlayManager.getInstance().startOrPause()
                } else {
                    AudioPlayManager.getInstance().setEventListener(playListener)
                    AudioPlayManager.getInstance().play(voiceFilePath)
                }
            }
        })

        ivNoName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selection state is the flag itself; uploadAll reads it to set request.scope.
                ivNoName.isSelected = !ivNoName.isSelected
            }
        })

        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rlRecord.visibility = View.GONE
            }
        })

        tvLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Asks for fine-location permission before opening the picker. The chosen place
                // comes back through the LocationSelectEvent subscription below, not as an
                // activity result.
                AndPermission.with(this@DynamicPublishActivity)
                    .runtime()
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .onDenied(object : Action<MutableList<String>> {
                        override fun onAction(permissions: MutableList<String>?) {
                            showErrorToast("无法选取位置，请先开启定位权限")
                        }
                    })
                    .onGranted(object : Action<MutableList<String>> {
                        override fun onAction(permissions: MutableList<String>?) {
                            startToActivity(LocationSelectActivity::class.java)
                        }
                    })
                    .start()
            }
        })

        rlRecord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rlRecord.visibility = View.GONE
            }
        })

        initAudioRecordButton()

        tvPublish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPublish()
            }
        })
        // AutoDispose ends this subscription with the activity lifecycle. Each event replaces
        // location, and the label shows the detail only when isUpdateLocation is true, so the
        // label is cleared otherwise.
        RxBus.getInstance().toObservable(LocationSelectEvent::class.java)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object: Consumer<LocationSelectEvent> {
                override fun accept(t: LocationSelectEvent?) {
                    location = t
                    if (location != null && location!!.isUpdateLocation) {
                        tvLocation.text = location!!.detail
                    } else {
                        tvLocation.text = ""
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    t?.printStackTrace()
                }

            })

    }

    private fun showVirifyDialog() {
        // Both buttons finish this screen; the positive one opens IdCardVerifyActivity first.
        NormalDialog.Builder(this)
            .setType(2)
            .isCancelableOnTouchOutside(false)
            .setIcon(R.mipmap.icon_tip_education, 72.dp, 65.dp)
            .message("为打造真实、安全、优质的交友平台，Feelike要求每位用户完成身份和学历双重认证。")
            .positiveText("立即认证")
            .positiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    IdCardVerifyActivity.startAction(this@DynamicPublishActivity)
                    finish()
                }
            })
            .negativeText("暂不认证")
            .negativeListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
            .create()
            .show()
    }


    /**
     * Created on first use by showDialog and reused for every later upload.
     */
    private var loadingDialog: LoadingDialog? = null

    fun onPublish() {
        // Publishing is refused only when all three are missing: text, a voice file and photos
        // (the list is null or empty). Any one of them is enough.
        if (edtContent.text.isEmpty() && voiceFilePath.isNullOrEmpty()) {
            if (adapter.data == null) {
                ToastUtils.showToast("请输入帖子内容", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
                return
            } else if (adapter.data!!.isEmpty()) {
                ToastUtils.showToast("请输入帖子内容", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
                return
            }

        }
        showDialog()
        // The request object and both counters are reused between attempts, so they are cleared
        // before each publish.
        request.reset()
        uploadCount = 0
        successCount = 0
        // A voice note takes precedence over photos. Recording empties the photo list anyway, so
        // the two do not coexist through the UI.
        if (TextUtil.isNotEmpty(voiceFilePath)) {
            //上传语音
            uploadVoice(voiceFilePath)
        } else {
            // Photos are uploaded one at a time, starting at index 0; with neither voice nor
            // photos, the text-only post goes straight to uploadAll.
            if (adapter.data != null && adapter.data!!.isNotEmpty()) {
                //已选择图片
                uploadPhoto(0, adapter.data)
            } else {
                uploadAll()
            }
        }
    }

    override fun showDialog() {
        // The dialog is built once and shown again on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Build(this)
                .setContent("上传中")
        }
        loadingDialog?.show()
    }

    override fun hideDialog() {
        loadingDialog?.dismiss()
    }


    private var voiceFilePath: String? = null
    private var voiceTime: Int? = 0

    /**
     * Shows the recording overlay, hides the grid and removes every selected photo. A post holds
     * either photos or a voice note.
     */
    internal fun startRecord() {
        rlRecord.visibility = View.VISIBLE
        recyclerViewPhoto.visibility = View.GONE
        adapter.deleteAll()
    }


    /**
     * is_down_up_all becomes true when the finger lifts, so a permission grant that arrives after
     * the release does not start recording. is_max_time keeps the "too short" toast from showing
     * after the recorder stops itself at its time limit.
     */
    var is_down_up_all = false
    var is_max_time = false

    private fun initAudioRecordButton() {
        llAudioRecord.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Each new press clears both flags from the previous gesture.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    is_down_up_all = false
                    is_max_time = false
                    Log.d(TAG, "${event.x},${event.y} llAudioRecord.width ${llAudioRecord.width} ${DensityUtil.dp2px(36f)}")

                    // only touches on the record button itself start a recording
                    if (!(event.x <= llAudioRecord.width / 2 + DensityUtil.dp2px(36f)
                            && event.x >= llAudioRecord.width / 2 - DensityUtil.dp2px(36f)
                            && event.y >= DensityUtil.dp2px(24f)
                            && event.y <= DensityUtil.dp2px(96f))
                    ) {
                        // The touch is still consumed, so later MOVE and UP events keep coming to
                        // this listener.
                        return true
                    }
                    //动态申请语音权限
                    AndPermission.with(this@DynamicPublishActivity)
                        .runtime()
                        .permission(
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.RECORD_AUDIO
                        )
                        .onGranted(object : Action<MutableList<String>> {
                            override fun onAction(permissions: MutableList<String>?) {
                                // The permission result can arrive after the user has already
                                // released the button; recording is skipped in that case.
                                if (is_down_up_all) {
                                    return
                                }
                                touchedDownX = event.rawX
                                touchedDownY = event.rawY
                                Logs.d(TAG, "按下录制按钮，开始录制")
                                touched = true
                                // The recorder must exist before onStartAudioRecord calls
                                // startRecord on it.
                                initAudioRecord()
                                onStartAudioRecord()
                            }
                        })
                        .onDenied(object : Action<MutableList<String>> {
                            override fun onAction(permissions: MutableList<String>?) {
                                showErrorToast("录制失败，没有声音录制权限")
                            }
                        })
                        .start()
                } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                    Logs.d(TAG, "取消录制按钮，停止录制")
                    touched = false
                    // Releasing the finger ends the recording. If the finger is inside the cancel
                    // zone at that moment, the recording is discarded rather than kept.
                    onEndAudioRecord(isCancelRecord())
                    // Marks the gesture finished for the pending permission callback above.
                    // is_max_time is cleared only after onEndAudioRecord has read it.
                    is_down_up_all = true
                    is_max_time = false
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    Logs.d(TAG, "滑动录制按钮，检查是否停止录制")
                    touchedMoveX = event.rawX
                    touchedMoveY = event.rawY
                    touched = true
                    // Each move re-evaluates the cancel zone; cancelAudioRecord ignores repeats of
                    // the same state.
                    if (isCancelRecord()) {
                        cancelAudioRecord(true)
                    } else {
                        cancelAudioRecord(false)
                    }
                }
                return true
            }
        })
    }


    /**
     * The recorder is created lazily and reused for every recording in this activity.
     */
    private var audioMessageHelper: AudioRecorder? = null
    /**
     * started is true from onRecordStart until onEndAudioRecord; cancelled mirrors the last cancel
     * state shown on the timer.
     */
    private var cancelled = false
    private var started = false

    /**
     * 初始化录音器
     */
    internal fun initAudioRecord() {
        // The recorder is built once. This activity is passed as the callback, so its onRecord*
        // overrides receive the recorder's events.
        if (audioMessageHelper == null) {
            Logs.d(TAG, "initAudioRecord")
            val uiKitOptions = NimUIKitImpl.getOptions()
            audioMessageHelper =
                AudioRecorder(this, uiKitOptions.audioRecordType, 60 * 3, this)
        }
    }


    /**
     * 开始语音录制
     */
    internal fun onStartAudioRecord() {
        Logs.d(TAG, "开始语音录制")
        AndPermission.with(this)
            .runtime()
            .permission(Permission.RECORD_AUDIO)
            .onGranted(object : Action<MutableList<String>> {
                override fun onAction(permissions: MutableList<String>?) {
                    // Keeps the screen on while recording; onEndAudioRecord clears the flag.
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                    audioMessageHelper?.startRecord()
                    cancelled = false
                }

            })
            .onDenied(object : Action<MutableList<String>> {
                override fun onAction(permissions: MutableList<String>?) {
                    showErrorToast("录制失败，没有声音录制权限")
                }

            })
            .start()

    }

    /**
     * 结束语音录制
     *
     * @param cancel 是否取消
     */
    internal fun onEndAudioRecord(cancel: Boolean) {
        Logs.d(TAG, "onEndAudioRecord")
        // If the recorder never reported a start, the press is treated as too short. A stop at the
        // time limit sets is_max_time, so the later finger release shows no such toast.
        if (!started && !is_max_time) {
            ToastUtils.showToast("说话时间太短", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        }
        started = false
        // Passing 0 with the FLAG_KEEP_SCREEN_ON mask clears only that flag.
        window.setFlags(
            0,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // Ends the recording; cancel decides whether it is kept or thrown away.
        audioMessageHelper?.completeRecord(cancel)
        stopAudioRecordAnim()
    }


    /**
     * Hides both the animation and the overlay, then stops and resets the timer so the next
     * recording starts from zero.
     */
    private fun stopAudioRecordAnim() {
        layoutPlayAudio.visibility = View.GONE
        rlRecord.visibility = View.GONE
        viewAnimation.pause()
        timer.stop()
        timer.reset()
    }

    /**
     * 是否取消录音的判断
     */
    internal fun isCancelRecord(): Boolean {
        Logs.d(
            TAG, "${touchedMoveX},${llAudioRecord.left + audioRecord.left},${llAudioRecord.left + audioRecord.right},\n${touchedMoveY},${DensityUtil.getWindowHeight(this) - DensityUtil.dp2px(125f)}"
        )
        // Cancel when the finger moves left or right of audioRecord's bounds in the parent's
        // coordinates, or too high on screen. For example, with a 2000 px window and 3 px per dp,
        // any moveY at or below 1625 px (2000 − 375) cancels.
        if (touchedMoveX <= llAudioRecord.left + audioRecord.left
            || touchedMoveX >= llAudioRecord.left + audioRecord.right
            || touchedMoveY <= DensityUtil.getWindowHeight(this) - DensityUtil.dp2px(125f)
        ) {
            return true
        }
        return false
    }

    /**
     * 根据状态更新麦克风UI
     */
    internal fun cancelAudioRecord(cancel: Boolean) {
        Logs.d(TAG, "cancelAudioRecord $cancel started: $started")
        // Before the recorder has started there is no timer to update.
        if (!started) {
            return
        }
        // Repeated moves in the same zone change nothing, so the timer text is updated only when
        // the state flips.
        if (cancelled == cancel) {
            return
        }
        cancelled = cancel

        updateTimerTip(cancelled)

    }

    private fun updateTimerTip(cancel: Boolean) {
        timer.cancelText(cancel)
    }


    /**
     * 录音结束，成功
     */
    override fun onRecordSuccess(file: File?, duration: Long, type: RecordType?) {
        // The duration is shown as whole seconds by integer division, for example 12500 becomes
        // "12s". The raw value is kept in voiceTime and sent as audio_duration.
        if (file != null) {
            llAudio.visibility = View.VISIBLE
            recyclerViewPhoto.visibility = View.GONE
            voiceFilePath = file.absolutePath
            voiceTime = duration.toInt()
            tvAudioDuration.text = "${duration / 1000}s"
            llAddVoice.visibility = View.GONE
        } else {
            ToastUtils.showToast("录音异常，请重试", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        }
    }

    /**
     * 达到最大时间，被动结束
     *
     * @param maxTime 达到的最大时间
     */
    override fun onRecordReachedMaxTime(maxTime: Int) {
        Logs.d(TAG, "onRecordReachedMaxTime ${maxTime}")
        // The recording is ended from code while the finger may still be down. is_max_time is set
        // afterwards, so the finger's later release skips the "too short" toast.
        onEndAudioRecord(true)
        ToastUtils.showToast("录音时间不能超过3分钟", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        is_max_time = true
    }

    /**
     * 录音开始
     */
    override fun onRecordStart(file: File?, type: RecordType?) {
        Logs.d(TAG, "onRecordStart")
        // The flag is set even without a finger down, so the end and fail handlers know recording
        // had begun; the animation plays only when touched is set.
        started = true
        if (!touched) {
            return
        }
        updateTimerTip(false)
        playAudioRecordAnim()
    }

    private fun playAudioRecordAnim() {
        layoutPlayAudio.visibility = View.VISIBLE
        viewAnimation.play()
        timer.start()
    }

    /**
     * 录音失败
     */
    override fun onRecordFail() {
        Logs.d(TAG, "onRecordFail")
        // Failures before recording began show no message here.
        if (started) {
            ToastUtils.showToast("录音异常，请重试", Toast.LENGTH_SHORT, R.mipmap.icon_toast_warning)
        }
    }


    /**
     * 取消
     */
    override fun onRecordCancel() {
    }

    /**
     * 录音准备
     */
    override fun onRecordReady() {

    }

    override fun onBackPressed() {
        // Back first closes the recording overlay and leaves the screen only when the overlay is
        // already hidden.
        if (rlRecord.visibility == View.VISIBLE) {
            rlRecord.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    private fun uploadVoice(path: String?) {
        FileUploadManager.getInstance().uploadFile(
            FileUploadManager.UploadType.TYPE_CIRCLE,
            path,
            object : FileUploadManager.UploadCallback {
                override fun uploadResult(code: Int, url: String?) {
                    // Any code other than UPLOAD_FAILED counts as success. The returned URL and
                    // duration go into request before uploadAll posts it.
                    if (code != FileUploadManager.UPLOAD_FAILED) {
                        request.audio_url = url
                        request.audio_duration = voiceTime
                        uploadAll()
                    } else {
                        hideDialog()
                        showErrorToast("语音上传失败，请重新发布")
                    }
                }


            })
    }

    private var uploadCount = 0
    private var successCount = 0
    /**
     * Uploads photos one by one: each callback advances the counters and then uploads the next
     * index. An index beyond the list starts no upload.
     */
    private fun uploadPhoto(position: Int, photos: ArrayList<AlbumFile>?) {
        if (photos != null && photos.size > position) {
            FileUploadManager.getInstance().uploadFile(
                FileUploadManager.UploadType.TYPE_CIRCLE,
                photos.get(position).path,
                object : FileUploadManager.UploadCallback {

                    override fun uploadResult(code: Int, url: String?) {
                        uploadCount++
                        if (code != FileUploadManager.UPLOAD_FAILED) {
                            successCount++
                            request.addImage(url)
                        }
                        // Up to two failures are tolerated once every photo has been tried, with
                        // at least one success required. For example, 5 photos with 3 successes
                        // gives 3 ≥ 3 and publishes; 2 successes gives 2 < 3 and shows an error.
                        if (uploadCount >= photos.size) {
                            if (successCount > 0 && successCount >= uploadCount - 2) {
                                uploadAll()
                            } else {
                                hideDialog()
                                showErrorToast("图片上传失败，请重新发布")
                            }
                        } else {
                            // The next photo is read from adapter.data, not from the photos
                            // parameter.
                            uploadPhoto(position + 1, adapter.data)
                        }
                    }

                }, this@DynamicPublishActivity
            )
        }
    }


    /**
     * Shared by all upload callbacks, which add URLs to it before uploadAll fills in the remaining
     * fields; onPublish resets it.
     */
    private var request = PublicDynamicRequest()


    private var location: LocationSelectEvent? = null
    private var mNormalDialog:NormalDialog?=null

    private lateinit var playListener: IMediaPlayer.DefaultEventListener

    private fun uploadAll() {
        request.processImage()
        if (location != null) {
            if (location!!.isUpdateLocation) {
                request.city = location!!.city
                request.province = location!!.province
                request.detail_address = location!!.detail
                // The country is a fixed string; only city, province and detail come from the
                // event.
                request.country = "中国"
            } else {
                // A chained assignment that sets all four location fields to null when the event
                // carries no updated location. When no event arrived at all, the location fields
                // are left untouched.
                request.country = null
                request.city = request.country
                request.province = request.city
                request.detail_address = request.province
            }
        }
        // scope is 1 when ivNoName is selected and 0 otherwise.
        request.scope = if (ivNoName.isSelected) 1 else 0
        if (edtContent.text.isNotEmpty()) {
            request.content = edtContent.text.toString()
        } else {
            request.content = null
        }
        // The post request is bound to the activity lifecycle. On success the screen closes after
        // broadcasting PublishDynamicSuccessEvent; on error the loading dialog is hidden so the
        // user can retry.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .publicDynamic(request)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    hideDialog()
                    ToastUtils.showToast("已发布", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    RxBus.getInstance().send(PublishDynamicSuccessEvent())
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideDialog()
                }

            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // The player is shared, so it is stopped and detached only when it still holds this post's
        // voice file.
        if (AudioPlayManager.getInstance().isCurrentAudio(voiceFilePath)) {
            AudioPlayManager.getInstance().stop()
            AudioPlayManager.getInstance().setEventListener(null)
        }
    }

    companion object {
        /**
         * Starts this screen from any Context with a plain explicit intent and no extras.
         */
        fun startAction(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    DynamicPublishActivity::class.java
                )
            )
        }
    }


}
