/*
 * Opens full screen and builds a bitmap from the "shareUrl" intent extra into iv_qcode. After a
 * short delay it renders the whole rl_share_pic layout to a bitmap, saves it to the gallery and
 * closes. The user does not interact with the screen: it always finishes, either after the save
 * attempt or right away when the extra is missing.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.utils.ImageUtil

class MyInvitePicActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_invite_pic
    }
    override fun isFull(): Boolean {
        return true
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        val shareUrl = intent.getStringExtra("shareUrl")
        // A null or empty extra skips rendering and saving, shows the failure toast and closes at
        // once.
        if (shareUrl != null && shareUrl.length > 0) {
            findViewById<ImageView>(R.id.iv_qcode).setImageBitmap(ImageUtil.createBitmap(shareUrl))
            // The 500 ms delay lets the new image be laid out before the capture. The Handler is
            // created on the calling thread's looper.
            Handler().postDelayed(Runnable {
                onSavePic()
            }, 500)
        } else {
            ToastUtils.showToast("保存图片失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
            finish()
        }
    }

    fun onSavePic() {
        if (ImageUtil.saveImageToGallery(this, ImageUtil.loadBitmapFromView(findViewById<RelativeLayout>(R.id.rl_share_pic)))) {
            ToastUtils.showToast("保存图片成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
        } else {
            ToastUtils.showToast("保存图片失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
        }
        // Finishes after both success and failure, so the screen never stays open after saving.
        finish()
    }

}
