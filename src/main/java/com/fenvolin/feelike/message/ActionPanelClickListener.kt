/*
 * Camera action in the chat panel: a click starts PhotoSelectUtil.takePhoto, and the File passed
 * to onGranted is stored on the ChatActivity as mCameraFile.
 */
package com.fenvolin.feelike.message

import android.view.View

import com.fenvolin.feelike.utils.PhotoSelectUtil

import java.io.File

/**
 * 动作面板拍照点击
 */
internal class ActionPanelClickListener(private val activity: ChatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        PhotoSelectUtil.takePhoto(activity, object : PhotoSelectUtil.BaseSelectResult(activity) {
            override fun onGranted(file: File) {
                activity.mCameraFile = file
            }
        })
    }
}
