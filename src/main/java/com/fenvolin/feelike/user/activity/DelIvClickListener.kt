/*
 * Handles the delete action for a photo known by its server id. The user confirms in a dialog,
 * then deletePhoto is called, and any result reloads the whole photo list through getMyPhotos. The
 * request is tied to the activity lifecycle through AutoDispose.
 */
package com.fenvolin.feelike.user.activity

import android.view.View

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.widget.dialog.PhotoProcessDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class DelIvClickListener : PhotoProcessDialog.BindClickListener {
    val activity: MyPhotoActivity2
    val _id: Int

    constructor(activity: MyPhotoActivity2, _id: Int) {
        this.activity = activity
        this._id = _id
    }

    override fun onDeleteClick() {
        // An id of 0 or less is ignored, and no confirmation dialog is shown.
        if (_id > 0) {
            NormalDialog.Builder(activity).isCancelableOnTouchOutside(false).message("确定删除这张照片吗？").negativeText("取消").positiveText("确定").positiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // AutoDispose drops the subscription when the activity's lifecycle ends, so
                    // onResult does not run against a destroyed activity.
                    RetrofitManger.getInstance().getService(AppDataService::class.java).deletePhoto(_id).dispatchDefault().autoProcess().`as`(
                        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity))
                    ).subscribe(object : ApiObservable<BaseResult<Any>>() {
                        override fun onResult(t: BaseResult<Any>?) {
                            // Reloads the list from the server instead of removing the item
                            // locally.
                            activity.getMyPhotos()
                        }

                    })
                }

            }).create().show()
        }
    }

    override fun onCancle() {

    }
}
