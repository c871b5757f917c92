/*
 * Deletes the photo at a given position in the MyPhotoListView (R.id.photoView). The item is
 * looked up when the delete is clicked, the user confirms, and the server delete uses the item's
 * _id. The view is then updated locally: the have-more-item flag is set, and the item is removed
 * by id. The list is not reloaded from the server.
 */
package com.fenvolin.feelike.user.activity

import android.view.View

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.MyPhotoListView
import com.fenvolin.feelike.widget.dialog.PhotoProcessDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class ItemDeleteClickListener : PhotoProcessDialog.BindClickListener {
    val activity: MyPhotoActivity2
    val position: Int

    constructor(activity: MyPhotoActivity2, position: Int) {
        this.activity = activity
        this.position = position
    }

    override fun onDeleteClick() {
        // The position is resolved only at click time. If it yields null, nothing happens and no
        // dialog is shown.
        val data = activity.findViewById<MyPhotoListView>(R.id.photoView).getData(position)
        if (data != null) {

            NormalDialog.Builder(activity).isCancelableOnTouchOutside(false).message("确定删除这张照片吗？").negativeText("取消").positiveText("确定").positiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RetrofitManger.getInstance().getService(AppDataService::class.java)
                        .deletePhoto(data._id)
                        .dispatchDefault()
                        .autoProcess().`as`(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                activity
                            )
                        )
                    ).subscribe(object : ApiObservable<BaseResult<Any>>() {
                        override fun onResult(t: BaseResult<Any>?) {
                            // The view is looked up by id again at each step rather than kept in a
                            // variable.
                            if (activity.findViewById<MyPhotoListView>(R.id.photoView).getImagePaths() != null) {
                                // The count is read before deleteData, so it still includes the
                                // deleted photo. For example, 6 paths (5 after the delete) sets
                                // the flag to true, and 7 paths (6 after) sets it to false.
                                if(activity.findViewById<MyPhotoListView>(R.id.photoView).getImagePaths().size <= 6){
                                    activity.findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                                }else{
                                    activity.findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(false)
                                }
                            } else {
                                // A null path list also turns the have-more-item flag on.
                                activity.findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                            }
                            // Removes the item by its _id, after the flag has been set.
                            activity.findViewById<MyPhotoListView>(R.id.photoView).deleteData(data._id)
                        }

                    })
                }

            }).create().show()
        }
    }

    override fun onCancle() {
    }

}
