package com.fenvolin.feelike.message

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Shows a downloaded image, unless the holder has moved on to another message meanwhile.
 */
class OtherImageDownloadCallback(
    private val holder: ChatAdapter.HolderOtherImage,
    private val message: IMMessage,
    private val width: Int,
    private val height: Int
) : ImMessageManager.DownloadCallback {
    override fun onMessageAttachmentDown(suc: Boolean, msg: IMMessage?) {
        if (suc && holder.currentMsg?.uuid == message.uuid) {
            val attachment = (msg ?: message).attachment as? ImageAttachment ?: return
            holder.loadImage(attachment.path, null, width, height)
        }
    }
}
