/*
 * Uploads the first picked image to the user upload category and passes the returned path to the
 * activity's addPhoto. A failed upload shows an error toast and hides the progress dialog. On
 * success this listener leaves the dialog showing.
 */
package com.fenvolin.feelike.user.activity

import com.mimeren.basemodule.log.Logs
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.yanzhenjie.album.AlbumFile

import java.util.ArrayList

class AddMoreAlbumListener : PhotoSelectUtil.SelectAlbumListener {
    val activity: MyPhotoActivity2

    constructor(activity: MyPhotoActivity2) {
        this.activity = activity
    }

    override fun onAction(album: ArrayList<AlbumFile>?) {
        // A null or empty selection does nothing and shows no dialog. When several files are
        // picked, only album[0] is uploaded.
        if (album != null && album.size > 0) {
            activity.showDialog()
            Logs.d("FeelikeDebug", "开始上传图片")
            FileUploadManager.getInstance().uploadFile(
                FileUploadManager.UploadType.TYPE_USER,
                album[0].path,
                object : FileUploadManager.UploadCallback {
                    override fun uploadResult(code: Int, path: String?) {
                        // A non-zero code means the upload succeeded
                        if (code != FileUploadManager.UPLOAD_FAILED) {
                            Logs.d("FeelikeDebug", "上传图片成功")
                            // The !! throws if the upload reports success but returns a null path.
                            activity.addPhoto(path!!)
                        } else {
                            activity.showErrorToast("添加失败，文件上传失败")
                            activity.hideDialog()
                        }
                    }

                }
            )

        }
    }

    override fun onCancel(path: String) {

    }


}
