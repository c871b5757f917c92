/*
 * Runs a form where the user picks an education record, enters a school, and gives a photo, a code
 * or both, then submits it for review. initData loads any earlier record, and setVerifyData fills
 * the fields and locks or relabels controls by certification_status. The text watchers, the photo
 * picker and the selector dialog all end in updateNextBtn, which decides whether the submit button
 * is enabled. On submit the inputs are checked, a local photo is uploaded through
 * FileUploadManager, and uploadData posts everything; the four nullable fields below are the state
 * all these paths share.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.CornerImageView
import com.mimeren.basemodule.widget.JEditText
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.EducationVerifyBean
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.dialog.EducationSelectorDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.yanzhenjie.album.AlbumFile

/**
 * Screen whose layout comes from getLayoutId; BaseActivity is expected to call initView and
 * initData, and the four fields below keep the form's state between those callbacks.
 */
class EducationVerifyActivity : BaseActivity() {

    /**
     * timeStr, educationStr and stateStr are always written together, by the selector dialog or by
     * setVerifyData. uploadData reads them with !!, which holds only because the btnNext handler
     * rejects any of them being empty first.
     */
    private var timeStr: String? = null
    private var educationStr: String? = null
    private var stateStr: String? = null
    /**
     * Either a local file path from the album picker or the server's data.content. A value
     * starting with "http" is treated as already stored and is not uploaded again.
     */
    private var photoPath: String? = null

    companion object {
        /**
         * Starts the screen with no extras; all prefilled data comes from the network in
         * initView/initData.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, EducationVerifyActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Wires every control to the shared state; the final updateNextBtn call sets the button and
     * camera styling before any server data arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        findViewById<TextView>(R.id.tvBarTitle).setText(R.string.education_verify)

        findViewById<TextView>(R.id.tvBarRightText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBarRightText).text = "帮助"

        findViewById<TextView>(R.id.tvBarRightText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UrlActivity.start(this@EducationVerifyActivity, "http://help.example/education_help.html", "帮助")
            }
        })

        findViewById<TextView>(R.id.tvSkip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                skipToVerify()
            }
        })

        // Opens a single-photo picker; only the first returned file is used.
        findViewById<RelativeLayout>(R.id.rlCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PhotoSelectUtil.openSinglePhotoAlbum(this@EducationVerifyActivity, true, object : PhotoSelectUtil.SelectAlbumListener {
                    override fun onAction(albumFiles: ArrayList<AlbumFile>?) {
                        // A null or empty result leaves the previous photo untouched, and onCancel
                        // does nothing, so cancelling keeps the current state.
                        if (albumFiles != null && albumFiles.size > 0) {
                            photoPath = albumFiles[0].path
                            ImageLoaderUtil.with().loadImage(this@EducationVerifyActivity, findViewById<CornerImageView>(R.id.ivCardPhoto), albumFiles[0].path)
                            // Draws the gradient over the picked photo so the white camera icon
                            // set in updateNextBtn stays readable.
                            findViewById<CornerImageView>(R.id.ivCardPhoto).foreground = resources?.getDrawable(R.drawable.phone_upload_gradient)
                            updateNextBtn()
                        }
                    }

                    override fun onCancel(result: String) {
                    }

                })
            }
        })

        findViewById<TextView>(R.id.tvEducation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showSelectDialog()
            }
        })

        // Each school edit re-evaluates the button, since a non-empty school is one of its
        // conditions.
        findViewById<EditText>(R.id.edtSchool).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                updateNextBtn()
            }


        })
        findViewById<EditText>(R.id.edtSchool).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                updateNextBtn()
            }
        })

        // The code is the alternative to a photo, so typing it can enable the button without any
        // picture.
        findViewById<JEditText>(R.id.edtCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateNextBtn()
            }

        })

        // Checks run in order: education selection, then school, then photo-or-code; the first
        // failure shows its toast and stops, so only one message appears per tap.
        findViewById<ThrottleButton>(R.id.btnNext).setOnThrottleClickListener(View.OnClickListener {
            if (TextUtil.isEmpty(timeStr) || TextUtil.isEmpty(educationStr) || TextUtil.isEmpty(stateStr)) {
                showErrorToast("请选择学历")
                return@OnClickListener
            }

            if (TextUtil.isEmpty(findViewById<EditText>(R.id.edtSchool).text.toString())) {
                showErrorToast("请选择学校")
                return@OnClickListener
            }

            // Either input is enough: a code with no photo passes, and so does a photo with an
            // empty code.
            if (TextUtil.isEmpty(photoPath) && TextUtil.isEmpty(findViewById<JEditText>(R.id.edtCode).textString)) {
                showErrorToast("请选择一种认证方式")
                return@OnClickListener
            }

            // A local photo has to be uploaded first; a remote one is already on the server
            if (TextUtil.isNotEmpty(photoPath) && !photoPath!!.startsWith("http")) {
                // The callback gets result 1 on success and forwards the returned url; any other
                // result only shows a toast, so nothing is submitted.
                FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_NORMAL, photoPath, object : FileUploadManager.UploadCallback {
                    override fun uploadResult(result: Int, url: String?) {
                        if (result == 1) {
                            uploadData(url)
                        } else {
                            showErrorToast("学历照片上传失败")
                        }
                    }
                })
            } else {
                // Reached with no photo or with a photo that starts with "http"; in both cases
                // photoUrl is sent as null.
                uploadData(null)
            }
        })
        updateNextBtn()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun updateNextBtn() {
        findViewById<ThrottleButton>(R.id.btnNext).isEnabled = !TextUtil.isEmpty(findViewById<TextView>(R.id.tvEducation).text.toString())
                && !TextUtil.isEmpty(findViewById<EditText>(R.id.edtSchool).text.toString())
                && ((!TextUtil.isEmpty(photoPath)) || (!TextUtil.isEmpty(findViewById<JEditText>(R.id.edtCode).textString)))
        // No photo means a light background, so the dark icon and text are used; with a photo
        // behind them they switch to white.
        if (TextUtils.isEmpty(photoPath)) {
            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
            findViewById<TextView>(R.id.tvCameraText).setTextColor(getColor(R.color.a_text_color_333333))
        } else {
            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_white)
            findViewById<TextView>(R.id.tvCameraText).setTextColor(getColor(R.color.white))
        }
    }

    /**
     * Sends the selected education, school, code and optional photo URL. The AutoDispose wrapper
     * ties the subscription to this activity's lifecycle, so onResult does not run after it is
     * disposed.
     */
    fun uploadData(photoUrl: String?) {
        RetrofitManger.getInstance().getService(AppDataService::class.java).educationVerify(timeStr!!
                , educationStr!!
                , stateStr!!
                , findViewById<EditText>(R.id.edtSchool).text.toString()
                , findViewById<JEditText>(R.id.edtCode).textString,
                photoUrl)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        ToastUtils.showToast("已提交审核\n预计30分钟内完成", R.mipmap.icon_toast_right)
                        // After a successful submit, the IdCardVerifyActivity entry is removed
                        // through MActivityManager as well as closing this screen, the same exit
                        // used by the skip path.
                        MActivityManager.getActivityManager()
                                .delACT(IdCardVerifyActivity::class.java.name)
                        finish()
                    }

                })
    }

    /**
     * Sets up the help link and asks the server for any earlier education record; the result
     * arrives asynchronously and overwrites the form.
     */
    override fun initData() {

        findViewById<TextView>(R.id.tvHelp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EducationVerifyHelpActivity.startAction(this@EducationVerifyActivity)
            }
        })

        RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .getEducationVerifyData()
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<EducationVerifyBean>>() {
                    // t.data may be null; setVerifyData then returns without touching the form.
                    override fun onResult(t: BaseResult<EducationVerifyBean>) {
                        setVerifyData(t.data)
                    }
                })

    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun setVerifyData(data: EducationVerifyBean?) {
        if (data == null) return
        educationStr = data.education
        timeStr = data.eduction_time
        stateStr = data.graduate_status
        // Taking content as photoPath means an unchanged resubmit skips the upload when the stored
        // value starts with "http".
        photoPath = data.content
        if (TextUtil.isNotEmpty(timeStr) && TextUtil.isNotEmpty(educationStr) && TextUtil.isNotEmpty(stateStr))
            findViewById<TextView>(R.id.tvEducation).text = timeStr + educationStr + " " + stateStr
        if (TextUtils.isEmpty(photoPath)) {
            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
            findViewById<TextView>(R.id.tvCameraText).setTextColor(getColor(R.color.a_text_color_333333))
        } else {
            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_white)
            findViewById<TextView>(R.id.tvCameraText).setTextColor(getColor(R.color.white))
            findViewById<CornerImageView>(R.id.ivCardPhoto).foreground = this?.resources?.getDrawable(R.drawable.phone_upload_gradient)
        }
        // Runs whether or not photoPath is empty, so the image view is always reloaded from the
        // server value.
        ImageLoaderUtil.with().loadImage(this, findViewById<CornerImageView>(R.id.ivCardPhoto), photoPath)

        findViewById<JEditText>(R.id.edtCode).setText(data.code)
        if (TextUtil.isNotEmpty(data.school)) {
            // setText on the school field fires the watcher added in initView, which reruns
            // updateNextBtn and may enable btnNext.
            findViewById<EditText>(R.id.edtSchool).setText(data.school)
        }

        // These status blocks run after the setText calls above, so their isEnabled = false
        // overrides whatever the watchers just set. Values 0 and 2 disable only the button until
        // the user edits something; 1 and 3 also disable every input; any other value leaves
        // updateNextBtn's result in place.
        if (data.certification_status == 0) {
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = false
            findViewById<ThrottleButton>(R.id.btnNext).text = "提交"
            findViewById<TextView>(R.id.tvCameraText).text = "拍照/上传"
        }

        if (data.certification_status == 1) {
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = false
            findViewById<TextView>(R.id.tvEducation).isEnabled = false
            findViewById<EditText>(R.id.edtSchool).isEnabled = false
            findViewById<ImageView>(R.id.ivCamera).isEnabled = false
            findViewById<JEditText>(R.id.edtCode).isEnabled = false
            findViewById<CornerImageView>(R.id.ivCardPhoto).isEnabled = false
            findViewById<TextView>(R.id.tvCameraText).isEnabled = false
            findViewById<RelativeLayout>(R.id.rlCamera).isEnabled = false
            // Status 1 shows the resubmit label, but because every input is disabled no watcher
            // can turn the button back on.
            findViewById<ThrottleButton>(R.id.btnNext).text = "重新提交"
            findViewById<TextView>(R.id.tvCameraText).text = "拍照/上传"
        }

        // Status 2 keeps inputs editable; the camera text says re-upload only when a photo came
        // back from the server.
        if (data.certification_status == 2) {
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = false
            findViewById<ThrottleButton>(R.id.btnNext).text = "重新提交"
            if (TextUtils.isEmpty(photoPath)) {
                findViewById<TextView>(R.id.tvCameraText).text = "拍照/上传"
            } else {
                findViewById<TextView>(R.id.tvCameraText).text = "重新上传"
            }
        }

        // Status 3 locks the form the same way as status 1 but labels the button as submitted.
        if (data.certification_status == 3) {
            findViewById<ThrottleButton>(R.id.btnNext).text = "已提交"
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = false
            findViewById<TextView>(R.id.tvEducation).isEnabled = false
            findViewById<EditText>(R.id.edtSchool).isEnabled = false
            findViewById<ImageView>(R.id.ivCamera).isEnabled = false
            findViewById<JEditText>(R.id.edtCode).isEnabled = false
            findViewById<CornerImageView>(R.id.ivCardPhoto).isEnabled = false
            findViewById<TextView>(R.id.tvCameraText).isEnabled = false
            findViewById<RelativeLayout>(R.id.rlCamera).isEnabled = false
            if (TextUtils.isEmpty(photoPath)) {
                findViewById<TextView>(R.id.tvCameraText).text = "审核中"
            } else {
                findViewById<TextView>(R.id.tvCameraText).text = "审核中"
            }
        }

    }

    /**
     * No loading dialog is shown for this screen's requests.
     */
    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_education_verify
    }

    /**
     * Builds a new selector dialog on each tap; its callback writes the three shared fields and
     * rebuilds the label in the same "time+education state" form as setVerifyData.
     */
    private fun showSelectDialog() {
        val dialog = EducationSelectorDialog(this)
        dialog.setBindClickListener(object : EducationSelectorDialog.BindClickListener {
            override fun onSeclect(timeStr: String?, educationStr: String?, stateStr: String?) {
                // True if any of the three values differs from the current state; picking the same
                // values again skips the button refresh.
                val changed = this@EducationVerifyActivity.timeStr != timeStr
                        || this@EducationVerifyActivity.educationStr != educationStr
                        || this@EducationVerifyActivity.stateStr != stateStr
                this@EducationVerifyActivity.timeStr = timeStr
                this@EducationVerifyActivity.educationStr = educationStr
                this@EducationVerifyActivity.stateStr = stateStr
                findViewById<TextView>(R.id.tvEducation).text = this@EducationVerifyActivity.timeStr + this@EducationVerifyActivity.educationStr + " " + this@EducationVerifyActivity.stateStr
                // The button state depends on tvEducation, so refresh it after the text is set
                if (changed) {
                    updateNextBtn()
                }
            }
        })
        dialog.show()
    }

    /**
     * Offered from tvSkip; the dialog can't be dismissed by touching outside, so the user must
     * pick skip or set a reminder.
     */
    private fun skipToVerify() {
        NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("暂时不方便进行认证吗？不如设置个日历提醒！")
                .negativeText("跳过")
                .negativeListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Skipping removes IdCardVerifyActivity from the activity manager and
                        // closes this screen without submitting anything.
                        MActivityManager.getActivityManager()
                                .delACT(IdCardVerifyActivity::class.java.name)
                        finish()
                    }
                })
                .positiveText("一键设置提醒")
                .positiveListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        gotoCalendarApp(this@EducationVerifyActivity)
                    }
                })
                .create().show()
    }

    /**
     * Asks the system to show the calendar with a VIEW intent on the calendar provider URI and the
     * "time/epoch" type. startActivity throws if no app handles it; the catch shows a toast and
     * the screen stays open. finish runs only after a successful start.
     */
    private fun gotoCalendarApp(cnt: Context) {
        try {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var uri = Uri.parse("content://com.android.calendar/");
            intent.setDataAndType(uri, "time/epoch");
            cnt.startActivity(intent)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast("暂未适配您的机型，如果想要添加日历提醒，请手动添加")
        }
    }
}
