/*
 * Handles the outcome of an image upload started from MyPhotoActivity2. On success, it sends the
 * uploaded URL to the photoVerify request. That request is bound to the activity's lifecycle, and
 * PhotoVerifyObserver handles its result. On failure, it hides the activity's dialog itself and
 * shows a long warning toast.
 */
package com.fenvolin.feelike.user.activity

import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.autoProcess
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

internal class PhotoVerifyUploadCallback(private val activity: MyPhotoActivity2) : FileUploadManager.UploadCallback {

    override fun uploadResult(code: Int, url: String?) {

        // a non-zero code means the image was uploaded
        if (code != FileUploadManager.UPLOAD_FAILED) {
            val service = RetrofitManger.getInstance().getService(AppDataService::class.java)

            // The `!!` throws a NullPointerException if the upload reports success but delivers a
            // null url.
            service.photoVerify(url!!)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(PhotoVerifyObserver(activity))
        } else {
            // This branch closes the activity's dialog directly, because no verification request
            // follows.
            activity.hideDialog()
            ToastUtils.showToast("认证失败，图片上传失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
        }
    }
}
