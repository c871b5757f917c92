/*
 * Lets the user choose a cover photo, crop it, upload it and submit it for verification. On start,
 * initData asks the server for any existing record; if it has content, that image is shown, stored
 * in photoPath, and updateStauts sets which controls are enabled from certification_status.
 * Picking a photo goes from onAction to the crop screen with request code 100, and
 * onActivityResult stores the cropped path and enables the next button. photoVerify uploads
 * photoPath through FileUploadManager, sends the returned url to the photoVerify API, refreshes
 * the user and closes the screen.
 */
package com.fenvolin.feelike.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.image.select_photo.cropimage.CropImageActivity
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.PhotoVerifyData
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.album.AlbumFile

import kotlinx.android.synthetic.main.activity_photo_verify.*

/**
 * 认证封面照
 */
class LiveVerifyActivity : BaseActivity(), PhotoSelectUtil.SelectAlbumListener {
    companion object {
        fun startAction(context: Context) {
            Intent(context, LiveVerifyActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }

    // Holds either the content string loaded in getData or the cropped file path from
    // onActivityResult, and stays null until one of them sets it; onBack and photoVerify both read
    // it.
    private var photoPath: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        tvBarRightText.visibility = View.VISIBLE
        tvBarRightText.text = "示例"
        tvBarRightText.setOnClickListener { view ->
            startToActivity(LiveVerifyCaseActivity::class.java)
        }
        ivBack.setOnClickListener {
            onBack()
        }
        tvBarTitle.text = "封面照"
        tvSkip.setOnClickListener {
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false).message("完成封面照即可被推荐给其他用户，您确定要退出吗？")
                    .negativeText("退出").negativeListener(View.OnClickListener {
                        finish()
                    }).positiveText("继续认证").create().show()
        }
        rlPhoto.setOnClickListener {
            PhotoSelectUtil.openSinglePhotoAlbum(this, true, this)
        }
        btnNext.setOnClickListener {
            photoVerify()
        }
        tvSkip.visibility = View.GONE
    }

    // Asks for confirmation only while photoPath is empty by TextUtil.isEmpty; once a photo was
    // loaded or cropped, the screen closes at once.
    fun onBack(){
        if (TextUtil.isEmpty(photoPath)) {
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false).message("完成封面照即可被推荐给其他用户，您确定要退出吗？")
                .negativeText("退出").negativeListener(View.OnClickListener {
                    finish()
                }).positiveText("继续认证").create().show()
        } else {
            finish()
        }
    }

    override fun initData() {
        getData()
    }

    private fun getData() {
        // AutoDispose binds the subscription to this activity's lifecycle, so the result is not
        // delivered to views after the scope ends.
        RetrofitManger.getInstance().getService(AppDataService::class.java).getPhotoVerifyData().dispatchDefault().autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<PhotoVerifyData>>() {
                    override fun onResult(t: BaseResult<PhotoVerifyData>) {
                        val data = t.data
                        // The safe-call chain means a null data or a null or empty content leaves
                        // the views, photoPath and the button states as the layout set them.
                        if (data?.content?.isNotEmpty() == true) {
                            ImageLoaderUtil.with().loadImage(this@LiveVerifyActivity, ivPhoto, data.content)
                            // The gradient foreground with white text and camera icon is the same
                            // filled-slot styling that onActivityResult applies.
                            ivPhoto.foreground = resources?.getDrawable(R.drawable.phone_upload_gradient)
                            tvPhotoType.text = "重新上传"
                            tvPhotoType.setTextColor(Color.WHITE)
                            ivCamera.setImageResource(R.mipmap.icon_camera_white)
                            photoPath = data.content
                            updateStauts(data)
                        }
                    }
                })
    }

    private fun photoVerify() {
        // With no photo chosen or loaded, the tap does nothing and shows no message.
        val path = photoPath ?: return
        FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_NORMAL, path, object : FileUploadManager.UploadCallback {
            override fun uploadResult(code: Int, url: String?) {
                // Any code other than UPLOAD_FAILED is taken as success, and url is then used with
                // a non-null assertion.
                if (code == FileUploadManager.UPLOAD_FAILED) {
                    ToastUtils.showToast("认证失败，图片上传失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                } else {
                    RetrofitManger.getInstance().getService(AppDataService::class.java).photoVerify(url!!).dispatchDefault().autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@LiveVerifyActivity)))
                            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                                override fun onResult(t: BaseResult<Any>?) {
                                    ToastUtils.showToast("已提交审核", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                                    // The user is refreshed before finish so that code reading
                                    // UserInfoManager can see the new state after this screen
                                    // closes.
                                    UserInfoManager.getInstance().refreshUser()
                                    finish()
                                }
                            })
                }
            }
        })
    }


    // Status 3 and 1 both lock the photo slot and the button and show the submitted label, and 3
    // also relabels the photo; status 2 allows picking again but keeps the button off until
    // onActivityResult enables it; any other value enables both.
    fun updateStauts(photoVerifyData: PhotoVerifyData) {
        if (photoVerifyData.certification_status == 3) {
            rlPhoto.isEnabled = false
            btnNext.isEnabled = false
            btnNext.text = "已提交"
            tvPhotoType.text = "审核中"
        } else if (photoVerifyData.certification_status == 1) {
            rlPhoto.isEnabled = false
            btnNext.isEnabled = false
            btnNext.text = "已提交"
        } else if (photoVerifyData.certification_status == 2) {
            rlPhoto.isEnabled = true
            btnNext.isEnabled = false
            btnNext.text = "提交"
            tvPhotoType.text = "重新上传"
        } else {
            rlPhoto.isEnabled = true
            btnNext.isEnabled = true
        }
    }

    override fun onBackPressed() {
        // This uses the cached isLiveIdentify flag, not photoPath as onBack does, so a user with a
        // photo but without that flag still gets the exit dialog.
        if (!UserInfoManager.getInstance().myInfo.isLiveIdentify) {
            NormalDialog.Builder(this).isCancelableOnTouchOutside(false).message("完成封面照即可被推荐给其他用户，您确定要退出吗？")
                    .negativeText("退出").negativeListener(View.OnClickListener {
                        finish()
                    }).positiveText("继续认证").create().show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code 100 matches the one passed to CropImageActivity.start in onAction, and the
        // cropped file path arrives in the "image_path" extra.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            photoPath = data.getStringExtra("image_path")
            ImageLoaderUtil.with().loadImage(this@LiveVerifyActivity, ivPhoto, photoPath)
            ivPhoto.foreground = resources?.getDrawable(R.drawable.phone_upload_gradient)
            tvPhotoType.text = "重新上传"
            ivCamera.setImageResource(R.mipmap.icon_camera_white)
            tvPhotoType.setTextColor(Color.WHITE)
            // This enables submitting even after updateStauts disabled the button for status 2, so
            // a new crop is always submittable.
            btnNext.isEnabled = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_verify
    }


    // Both dialog hooks are empty, so this screen's requests show no loading indicator.
    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun onAction(albumFileList: java.util.ArrayList<AlbumFile>?) {
        if (albumFileList == null) {
            return
        }
        // Only the first selected file is sent to cropping, and the request code 100 brings the
        // result back to onActivityResult.
        albumFileList[0]?.run {
            CropImageActivity.start(this@LiveVerifyActivity, path, true, 100)
        }
    }

    override fun onCancel(result: String) {
    }
}
