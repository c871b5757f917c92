/*
 * Saves the picked list on the activity, then starts an upload for every picked file at once. The
 * running counters are locals shared by all the upload callbacks. A success is passed to
 * addMyPhoto along with the counters. A failure shows a toast, and when it is the last callback it
 * also shows the summary, hides the dialog and reloads the photos.
 */
package com.fenvolin.feelike.user.activity

import android.widget.Toast
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.yanzhenjie.album.AlbumFile

import java.util.ArrayList

class AddPhotoAlbumListener : PhotoSelectUtil.SelectAlbumListener {
    val activity: MyPhotoActivity2

    constructor(activity: MyPhotoActivity2) {
        this.activity = activity
    }

    override fun onAction(album: ArrayList<AlbumFile>?) {
        // This runs before the check, so photosData is also set when the selection is null or
        // empty.
        activity.photosData = album
        if (album != null && album.size > 0) {

            var success = 0
            var fail = 0
            val total = album.size
            // Counts finished callbacks in the order they arrive, not in file order. With total 3,
            // whichever upload finishes second sees curCount 2.
            var curCount = 0
            activity.showDialog()

            album.forEach {
                FileUploadManager.getInstance().uploadFile(
                    FileUploadManager.UploadType.TYPE_USER,
                    it.path,
                    object : FileUploadManager.UploadCallback {
                        override fun uploadResult(code: Int, path: String?) {
                            // Incremented before the branch so both paths see the same count, and
                            // curCount == total marks the last callback whichever way it went.
                            curCount++
                            // A non-zero code means the upload succeeded
                            if (code != FileUploadManager.UPLOAD_FAILED) {
                                Logs.d("FeelikeDebug", "上传图片成功")
                                // On a success the batch-end check is not made here; curCount,
                                // success, fail and total are passed to addMyPhoto instead.
                                success++
                                activity.addMyPhoto(path!!,curCount,success,fail,total)
                            } else {
                                // Every failed file shows its own toast, on top of the final
                                // summary.
                                activity.showErrorToast("添加失败，文件上传失败")
                                fail++
                                // No url to add; the last callback reports the batch here.
                                if (curCount == total) {
                                    ToastUtils.showToast("有 $fail 张添加失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                                    activity.hideDialog()
                                    activity.getMyPhotos()
                                }
                            }
                        }

                    }
                )
            }
        }
    }

    override fun onCancel(path: String) {

    }


}
