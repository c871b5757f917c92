/*
 * Touch handler for the chat text box that, on press, switches to the text layout and posts a
 * scroll to the bottom 200 ms later, skipped when uiHandler is null.
 */
package com.fenvolin.feelike.message

import android.util.Log
import android.view.MotionEvent
import android.view.View

/**
 * 文本输入框touch事件监听
 */
internal class EditInputTouchListener(/** 所属聊天界面  */
                                      private val activity: ChatActivity) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // 点击编辑区域
        if (event.action == MotionEvent.ACTION_DOWN) {
            val handler = activity.uiHandler
            if (handler != null) {
                // 延迟滚动到底部
                handler.postDelayed({ activity.scrollToBottom(true) }, 200)
            }
            activity.switchToTextLayout(true)
            Log.i("edtInput.touch.ACTION_DOWN", "ACTION_DOWN")
        }
        // Returning false lets the input field still handle the touch itself.
        return false
    }
}
