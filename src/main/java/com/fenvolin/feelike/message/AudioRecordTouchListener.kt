/*
 * Drives press-to-talk recording on the chat screen, with all gesture state kept on ChatActivity.
 * A press inside the button area requests storage and audio permission and starts recording once
 * granted. Moving the finger stores its raw position and switches between cancel and resume based
 * on isCancelRecord. Lifting or cancelling ends the recording. The is_down_up_all flag is cleared
 * on press and set on release, so a permission grant that arrives after the finger is up starts
 * nothing.
 */
package com.fenvolin.feelike.message

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 * 录音按钮touch事件监听
 */
internal class AudioRecordTouchListener(/** 所属聊天界面  */
                                        private val activity: ChatActivity) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            Log.d(activity.TAG, "${event.x},${event.y} llAudio.width ${activity.findViewById<LinearLayout>(R.id.llAudio).width} ${DensityUtil.dp2px(36f)}")
            activity.is_down_up_all = false
            activity.is_max_time = false
            // The accepted area is centered in llAudio's width with 36 dp on each side and spans
            // 24 to 96 dp vertically. For example, with llAudio 720 px wide and dp2px(36f) giving
            // 72, x must lie between 288 and 432.
            if (event.x > activity.findViewById<LinearLayout>(R.id.llAudio).width / 2 + DensityUtil.dp2px(36f) ||
                    event.x < activity.findViewById<LinearLayout>(R.id.llAudio).width / 2 - DensityUtil.dp2px(36f) ||
                    event.y < DensityUtil.dp2px(24f) ||
                    event.y > DensityUtil.dp2px(96f)) {// 按下位置不在录制按钮范围内则忽略
                return true
            }

            AndPermission.with(activity)
                    .runtime()
                    .permission(
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                    .onGranted(object : Action<List<String>> {
                        override fun onAction(permissions: List<String>?) {
                            if (activity.is_down_up_all) return
                            activity.touchedDownX = event.rawX
                            activity.touchedDownY = event.rawY
                            Logs.d(activity.TAG, "按下录制按钮，开始录制")
                            activity.touched = true
                            activity.initAudioRecord()
                            activity.onStartAudioRecord()
                        }
                    }).onDenied(object : Action<List<String>> {
                        override fun onAction(permissions: List<String>?) {
                            activity.showErrorToast("录制失败，没有声音录制权限")
                        }
                    }).start()
        } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            Logs.d(activity.TAG, "取消录制按钮，停止录制")
            activity.touched = false
            activity.onEndAudioRecord(activity.isCancelRecord())
            activity.is_down_up_all = true
            activity.is_max_time = false
        } else if (event.action == MotionEvent.ACTION_MOVE) {// 滑动手指，判断是否取消录音
            Logs.d(activity.TAG, "滑动录制按钮，检查是否停止录制")
            activity.touchedMoveX = event.rawX
            activity.touchedMoveY = event.rawY
            activity.touched = true
            if (activity.isCancelRecord()) { // 取消录音
                activity.cancelAudioRecord(true)
            } else {// 恢复录音
                activity.cancelAudioRecord(false)
            }
        }
        // Returning true for every event, including an ignored press, consumes the gesture so this
        // listener keeps receiving the MOVE and UP events.
        return true
    }
}
