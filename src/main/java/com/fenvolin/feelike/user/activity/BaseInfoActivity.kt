/*
 * request is the one draft of the profile: initData fills it from the cached user, each picker
 * writes into it and then showInfo repaints the rows from it, and a finished upload puts the new
 * avatar URL into it. The nickname and introduction fields are read into it only when saving, so
 * what is typed there replaces the cached values. Saving submits request and, on success,
 * refreshes the user and closes the screen; a failed reply reaches onError instead, so the screen
 * stays open.
 */
package com.fenvolin.feelike.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.image.select_photo.cropimage.CropImageActivity
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.CommonValueBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.UpdateUserRequest
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.dialog.CitySelectorDialog
import com.fenvolin.feelike.widget.dialog.OccupationSelectorDialog
import com.fenvolin.feelike.widget.dialog.SingleDataSelectorDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.album.AlbumFile
import io.reactivex.Observable

/**
 * Edits the profile: avatar (picked, cropped and uploaded), nickname, height and constellation from the server's
 * option lists, hometown, occupation and self-introduction; "保存" sends them with completeUserInfo.
 */
class BaseInfoActivity : BaseActivity(), PhotoSelectUtil.SelectAlbumListener {

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, BaseInfoActivity::class.java))
        }
    }

    private val request = UpdateUserRequest()
    private val service = RetrofitManger.getInstance().getService(AppDataService::class.java)

    override fun getLayoutId(): Int {
        return R.layout.activity_base_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "基本信息"
        findViewById<TextView>(R.id.tvBarRightText).setOnClickListener { save() }
        // The picked photo comes back through onAction.
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener { PhotoSelectUtil.openSinglePhotoAlbum(this, true, this) }
        findViewById<TextView>(R.id.tvHeight).setOnClickListener {
            // The current height is passed as text so the wheel can start on it; the picked option
            // must be a whole number such as "175", as toInt() throws otherwise.
            select(service.getHeightList(), "cm", request.height?.toString()) { request.height = it.toInt() }
        }
        findViewById<TextView>(R.id.tvConstellation).setOnClickListener {
            select(service.getConstellationList(), null, request.constellation) { request.constellation = it }
        }
        findViewById<TextView>(R.id.tvHometown).setOnClickListener {
            CitySelectorDialog(this, false).setBindClickListener { province, city ->
                request.hometown_province = province
                request.hometown_city = city
                showInfo()
            }.show()
        }
        findViewById<TextView>(R.id.tvOccupation).setOnClickListener {
            val dialog = OccupationSelectorDialog(this)
            dialog.setBindClickListener { type, value ->
                request.occupation = "$type $value"
                showInfo()
            }
            request.occupation?.let { dialog.setSelect(null, it) }
            dialog.show()
        }
    }

    override fun initData() {
        // Without a cached user the draft stays empty and every row blank.
        val info = UserInfoManager.getInstance().myInfo ?: return
        request.nick_name = info.nick_name
        request.head_url = info.head_url
        // A height of 0 or less counts as unset, so the row stays empty instead of showing "0cm".
        request.height = if (info.height > 0) info.height else null
        request.constellation = info.constellation
        request.hometown_province = info.hometown_province
        request.hometown_city = info.hometown_city
        request.occupation = info.occupation
        request.introduce_oneself_to = info.introduce_oneself_to
        findViewById<EditText>(R.id.edtNickName).setText(info.nick_name)
        findViewById<EditText>(R.id.edtIntroduce).setText(info.introduce_oneself_to)
        showInfo()
    }

    private fun showInfo() {
        ImageLoaderUtil.with().loadImage(this, findViewById<ImageView>(R.id.ivAvatar), request.head_url + "_100")
        // Example: 175 shows as "175cm"; a null height clears the row.
        findViewById<TextView>(R.id.tvHeight).text = request.height?.let { "${it}cm" }
        findViewById<TextView>(R.id.tvConstellation).text = request.constellation
        // The hometown row stays empty until a city is set, whatever the province holds.
        findViewById<TextView>(R.id.tvHometown).text =
            if (request.hometown_city.isNullOrEmpty()) null else NormalUtil.getShowCity(request.hometown_province, request.hometown_city)
        findViewById<TextView>(R.id.tvOccupation).text = request.occupation
    }

    /** A wheel of one option list; the picked value goes to onPick. */
    private fun select(list: Observable<BaseResult<CommonListResultBean<CommonValueBean>>>, unit: String?, current: String?, onPick: (String) -> Unit) {
        // Each option's value is wrapped in a CommonContentBean for the wheel; a pick runs onPick
        // first so that showInfo repaints with the new value.
        SingleDataSelectorDialog.Builder(this)
            .setUnit(unit)
            .setSelectData(current)
            .setDataLoader { list.map { result -> result.data.datas.map { CommonContentBean(it.value) as SingleDataSelectorDialog.SingleData } } }
            .setOnSelectListener { data ->
                onPick(data.value)
                showInfo()
            }
            .build().show()
    }

    override fun onAction(mAlbumFiles: ArrayList<AlbumFile>?) {
        if (!mAlbumFiles.isNullOrEmpty()) {
            // Only the first file is cropped, and request code 100 is what onActivityResult checks
            // for.
            CropImageActivity.start(this, mAlbumFiles[0].path, true, 100)
        }
    }

    /**
     * A cancelled pick leaves the avatar unchanged.
     */
    override fun onCancel(result: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra(CropImageActivity.EXA_IMAGE_PATH)
        // Results with another code, a cancel or no cropped path are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && !path.isNullOrEmpty()) {
            // Only a successful upload replaces head_url, so after a failure the old avatar is
            // what the next save sends.
            FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_USER, path, { code, url ->
                if (code == FileUploadManager.UPLOAD_SUCCESS) {
                    request.head_url = url
                    showInfo()
                } else {
                    showErrorToast("头像上传失败")
                }
            }, this)
        }
    }

    private fun save() {
        // The typed fields are read only here, trimmed, so surrounding spaces are not saved.
        request.nick_name = findViewById<EditText>(R.id.edtNickName).text.toString().trim()
        request.introduce_oneself_to = findViewById<EditText>(R.id.edtIntroduce).text.toString().trim()
        // autoProcess sends a failed reply to onError, so onResult runs only on success; the
        // subscription is tied to this activity's lifecycle and disposed as it ends.
        service.completeUserInfo(request)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    ToastUtils.showToast("保存成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    UserInfoManager.getInstance().refreshUser()
                    finish()
                }
            })
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
