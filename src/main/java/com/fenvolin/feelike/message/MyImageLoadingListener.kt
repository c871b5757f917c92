package com.fenvolin.feelike.message

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.mimeren.basemodule.image.SimpleImageLoadingListener
import com.fenvolin.feelike.R
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment

/**
 * Puts a loaded image into the row and tags the view with its path, so loadImage skips that path
 * next time. A result for a path the row's current message no longer has is dropped.
 */
class MyImageLoadingListener(private val holder: ChatAdapter.HolderMyImage, private val path: String?) :
    SimpleImageLoadingListener() {

    override fun onLoadingComplete(resource: Drawable?) {
        if (!isCurrent()) return
        val imageView = holder.containerView.findViewById<ImageView>(R.id.ivImage)
        imageView.setImageDrawable(resource)
        imageView.tag = path
    }

    override fun onLoadFailed(e: Exception?, errDrawable: Drawable?) {
        if (!isCurrent()) return
        holder.containerView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.nim_default_img_failed)
    }

    private fun isCurrent(): Boolean {
        val attachment = holder.currentMsg?.attachment as? ImageAttachment ?: return false
        return path == attachment.url || path == attachment.path
    }
}
