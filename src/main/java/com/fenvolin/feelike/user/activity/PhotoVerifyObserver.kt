/*
 * Handles the result of a photo review submission. It sets the show-no-pass flag, hides the
 * dialog, shows a "submitted" toast, then refreshes the user and reloads the photo list.
 */
package com.fenvolin.feelike.user.activity

import android.widget.Toast
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.BaseResult

class PhotoVerifyObserver(val activity: MyPhotoActivity2) :
    ApiObservable<BaseResult<Any>>() {

    override fun onResult(t: BaseResult<Any>?) {
        // The flag is set before refreshUser and getMyPhotos are called.
        UserInfoManager.getInstance().setShowPhotoNoPass(true)
        activity.hideDialog()
        ToastUtils.showToast("已提交审核", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
        UserInfoManager.getInstance().refreshUser()
        activity.getMyPhotos()
    }
}
