/*
 * Runs on a long press of the cover photo. certification_status, curPassLifeUrl and the
 * tvPhotoType label decide whether the replace-cover option is offered. When it is offered, the
 * flow is the same confirm-then-pick flow as ItemLongClickListener.
 */
package com.fenvolin.feelike.user.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.fenvolin.feelike.R
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.dialog.PhotoAuthProcessDialog

class PhotoLongClickListener(activity: MyPhotoActivity2) : View.OnLongClickListener {

    val activity = activity

    override fun onLongClick(v: View?): Boolean {
        // Any status other than 1 only allows replacing when an approved cover exists and no review is pending
        if (activity.certification_status != 1) {
            // Status 1 skips every check. Status 0 returns at once. Status 2 with an empty
            // curPassLifeUrl also returns.
            if (activity.certification_status != 2 || TextUtils.isEmpty(activity.curPassLifeUrl)) {
                return true
            }
            if (activity.findViewById<TextView>(R.id.tvPhotoType).text == "审核未通过") {
                return true
            }
            // Any visible label blocks the option, whatever its text.
            if (activity.findViewById<TextView>(R.id.tvPhotoType).visibility == View.VISIBLE) {
                return true
            }
        }
        PhotoAuthProcessDialog.Builder(activity).setOnSelectListener(object : PhotoAuthProcessDialog.BindClickListener {
            override fun onReplaceAuthLife() {
                NormalDialog.Builder(activity).isCancelableOnTouchOutside(false).message("更换认证封面照需重新提交审核，审核通过之前将继续保持原有封面照。").negativeText("取消").positiveText("确定更换").positiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        PhotoSelectUtil.openSinglePhotoAlbum(activity, true, activity)
                    }
                }).create().show()
            }

            override fun onCancle() {
            }

        }).build().show()
        // Returns true on every path, including the early returns, so the long press is always
        // consumed even when no dialog is shown.
        return true
    }
}
