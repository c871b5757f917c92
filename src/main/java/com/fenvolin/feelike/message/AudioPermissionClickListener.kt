/*
 * Click handler for the chat's voice button that makes sure RECORD_AUDIO is held before switching
 * to the audio input layout. When the permission is already granted, it switches layouts and
 * scrolls to the bottom at once. Otherwise it asks through AndPermission and does the same steps
 * in the grant callback, or shows an error toast if the request is refused.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 * 语音按钮点击监听，检查录音权限
 */
internal class AudioPermissionClickListener(/** 所属聊天界面  */
                                            private val activity: ChatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both outcomes that reach the audio layout run the same two calls; only the refused
        // request ends differently.
        if (!AndPermission.hasPermissions(activity, "android.permission.RECORD_AUDIO")) {
            AndPermission.with(activity)
                    .runtime()
                    .permission(
                            "android.permission.RECORD_AUDIO")
                    .onGranted(object : Action<List<String>> {
                        override fun onAction(data: List<String>?) {
                            activity.switchToAudioLayout()
                            // 保持滚动到底部
                            activity.scrollToBottom()
                        }
                    }).onDenied(object : Action<List<String>> {
                        override fun onAction(data: List<String>?) {
                            activity.showErrorToast("没有声音录制权限,将无法录制声音")
                        }
                    }).start()
        } else {
            activity.switchToAudioLayout()
            // 保持滚动到底部
            activity.scrollToBottom()
        }
    }
}
