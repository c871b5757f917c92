/*
 * Handles the replace-cover action. It shows a confirmation dialog, and on confirm opens the
 * single-photo picker with the activity passed as both the context and the listener. Cancelling
 * does nothing.
 */
package com.fenvolin.feelike.user.activity

import android.view.View

import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.dialog.PhotoAuthProcessDialog

class ItemLongClickListener : PhotoAuthProcessDialog.BindClickListener {
    private val activity: MyPhotoActivity2

    constructor(activity: MyPhotoActivity2) {
        this.activity = activity
    }

    override fun onReplaceAuthLife() {
        NormalDialog.Builder(activity).isCancelableOnTouchOutside(false).message("更换认证封面照需重新提交审核，审核通过之前将继续保持原有封面照。").negativeText("取消").positiveText("确定更换").positiveListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PhotoSelectUtil.openSinglePhotoAlbum(activity, true, activity)
            }
        }).create().show()
    }

    override fun onCancle() {
    }

}
