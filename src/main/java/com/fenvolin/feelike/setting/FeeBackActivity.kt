/*
 * Shows a form that either sends app feedback or reports a user, chosen by the "type" extra, and
 * submits it once any attached photos have been uploaded. initView sets up the UI and the submit
 * button. On submit, each photo in photoAdapter is uploaded through FileUploadManager, and every
 * callback counts itself against allCount. The last callback fills in the request and calls
 * feedBack or report. In report mode the reason list comes from NormalDataManager's cache or from
 * the server; it fills reasonAdapter, which submit requires to be initialized with a reason
 * selected. Both network calls close the screen when a result arrives.
 */
package com.fenvolin.feelike.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.JGridLayoutManager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.SystemUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonValueBean
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.FeedbackRequest
import com.fenvolin.feelike.user.bean.ReportUserRequest
import com.fenvolin.feelike.user.viewbinder.UserReportAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_feeback.*

class FeeBackActivity : BaseActivity() {
    // Built fresh on each feedback submit; upload callbacks add photo URLs to it before it is
    // sent.
    var request: FeedbackRequest? = null
    // Built fresh on each report submit and filled the same way as request before report sends it.
    var reportRequest: ReportUserRequest? = null
    // allCount is the number of photos in the current submit, and uploadCount is how many upload
    // callbacks have arrived so far; when the two match, the request goes out.
    var allCount = 0
    var uploadCount = 0

    lateinit var photoAdapter: FeeBackPhotoAdapter
    // Set only once report reasons are available, so any code that reads it must check
    // isInitialized first.
    lateinit var reasonAdapter:UserReportAdapter
    // 0 selects the feedback form; any other value selects the report form.
    var type: Int = 0
    // The user being reported; stays 0 when the caller passed no userId.
    private var userId: Int = 0
    override fun getLayoutId(): Int {
       return R.layout.activity_feeback
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        ivBack.setOnClickListener {
            finish()
        }
        // Starts disabled; the watcher below enables it only while the reason text is non-empty.
        btnSubmit.isEnabled = false
        edtReason.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnSubmit.isEnabled = !TextUtil.isEmpty(edtReason.text.toString())
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // Missing extras default to 0, so a bare intent opens the feedback form.
        type=intent.getIntExtra("type",0)
        userId=intent.getIntExtra("userId",0)
        if (type==0){
            tvBarTitle.text="问题反馈"
            tvReason.text="反馈说明"
            edtReason.hint="请输入您遇到的问题或建议（必填）"
            tvPhoto.text="反馈截图"
            llReportReason.visibility=View.GONE
            recyclerView.visibility=View.GONE
            tvContact.visibility=View.VISIBLE
            edtPhone.visibility=View.VISIBLE
        } else{
            // Report mode shows the reason list and hides the contact fields. Reasons may load
            // asynchronously, so the form can appear before reasonAdapter exists.
            recyclerView.visibility=View.VISIBLE
            llReportReason.visibility=View.VISIBLE
            tvBarTitle.text="举报"
            tvContact.visibility=View.GONE
            edtPhone.visibility=View.GONE
            getReportReasonData()
        }
        photoAdapter = FeeBackPhotoAdapter(this@FeeBackActivity)
        // Photo thumbnails are laid out in two columns.
        recyclerViewPhoto.layoutManager = JGridLayoutManager(this@FeeBackActivity, 2)
        recyclerViewPhoto.adapter = photoAdapter

        btnSubmit.setOnThrottleClickListener {
            // Guards the click as well, since the button state and the text check are separate.
            if (edtReason.text.isEmpty()) {
                showErrorToast("请输入问题描述")
                return@setOnThrottleClickListener
            }
            if (type==0){
                //问题反馈
                request= FeedbackRequest()
                val data = photoAdapter.data
                // A null or empty photo list skips uploading and sends the request straight away.
                if (data!=null&&data.size>0) {
                    // the request is sent once every upload has reported back
                    allCount = data.size
                    uploadCount = 0
                    for (item in data) {
                        FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_NORMAL, item.path, object : FileUploadManager.UploadCallback {
                            override fun uploadResult(code: Int, url: String?) {
                                // Failures are counted too, so one failed upload does not hold
                                // back the request. For example, with 3 photos and one failure,
                                // the request is sent after the third callback and carries 2 URLs.
                                uploadCount++
                                if (code != FileUploadManager.UPLOAD_FAILED)
                                    request!!.addUrl(url)
                                // Content, contact and version are read when the last callback
                                // arrives, not when submit was pressed.
                                if (uploadCount ==allCount){
                                    request?.content =edtReason.text.toString()
                                    request?.contact=edtPhone.text.toString()
                                    request?.version= SystemUtil.getVersion(this@FeeBackActivity)
                                    feedBack(request)
                                }
                            }
                        })
                    }
                }else{
                    //没有截图
                    request?.content =edtReason.text.toString()
                    request?.contact=edtPhone.text.toString()
                    request?.version= SystemUtil.getVersion(this@FeeBackActivity)
                    feedBack(request)
                }
            } else{
                // Blocks submit both while the reason list has not loaded and while no reason is
                // chosen.
                if (!::reasonAdapter.isInitialized || reasonAdapter.selectReason.isNullOrEmpty()){
                    showErrorToast("请选择举报原因")
                    return@setOnThrottleClickListener
                }
                //用户举报
                reportRequest=ReportUserRequest()
                val data = photoAdapter.data
                if (data!=null&&data.size>0) {
                    // the request is sent once every upload has reported back
                    allCount = data.size
                    uploadCount = 0
                    for (item in data) {
                        FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_NORMAL, item.path, object : FileUploadManager.UploadCallback {
                            override fun uploadResult(code: Int, url: String?) {
                                // Same counting as the feedback branch: failed uploads add no URL
                                // but still move uploadCount towards allCount.
                                uploadCount++
                                if (code != FileUploadManager.UPLOAD_FAILED)
                                    reportRequest!!.addUrl(url)
                                // The selected reason and the explanation are read only once the
                                // final upload callback has come back.
                                if (uploadCount ==allCount){
                                    reportRequest?.reason=reasonAdapter.selectReason
                                    reportRequest?.explain =edtReason.text.toString()
                                    report(reportRequest)
                                }
                            }
                        })
                    }
                }else{
                    //没有截图
                    reportRequest?.reason=reasonAdapter.selectReason
                    reportRequest?.explain =edtReason.text.toString()
                    report(reportRequest)
                }
            }
        }
    }

    // Posts the feedback and, on a result, shows the success toast and closes the screen. The
    // subscription is bound to the activity lifecycle through AutoDispose, so it is disposed when
    // the activity ends.
    fun feedBack(request: FeedbackRequest?) {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .feedback(request)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any?>?>() {
                    override fun onResult(t: BaseResult<Any?>?) {
                        ToastUtils.showToast("问题已提交", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        finish()
                    }
                })
    }
    // Sends the report against the userId taken from the intent. On a result it shows the
    // confirmation toast and closes the screen, and it is lifecycle-bound like feedBack.
    fun report(request: ReportUserRequest?) {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .reportUser(userId,request)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Any?>?>() {
                override fun onResult(t: BaseResult<Any?>?) {
                    ToastUtils.showToast("已举报", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    finish()
                }
            })
    }

    fun getReportReasonData(){
        // Reuses the reason list cached in the NormalDataManager singleton when it is non-empty,
        // so later report screens skip the network call. On this path the adapter is built only
        // when type is 1.
        if (NormalDataManager.getInstance().reportReasonList!=null&&NormalDataManager.getInstance().reportReasonList.size>0){
            if (type==1) {
                reasonAdapter = UserReportAdapter(this@FeeBackActivity, NormalDataManager.getInstance().reportReasonList)
                recyclerView.layoutManager = LinearLayoutManager(this@FeeBackActivity)
                recyclerView.adapter = reasonAdapter
            }
            return
        }
        // Otherwise fetches the reasons, stores them in the shared cache for later screens, and
        // then builds the adapter.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getReportReason(1,20)
            .dispatchDefault()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<CommonListResultBean<CommonValueBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<CommonValueBean>>) {

                    NormalDataManager.getInstance().reportReasonList=t.data.datas
                    reasonAdapter = UserReportAdapter(this@FeeBackActivity, NormalDataManager.getInstance().reportReasonList)
                    recyclerView.layoutManager = LinearLayoutManager(this@FeeBackActivity)
                    recyclerView.adapter = reasonAdapter
                }
            })

    }
    companion object {
        /**
         * Opens this screen. A null userId leaves the extra out, which the activity then reads as
         * 0.
         */
        fun startAction(context: Context, type: Int,userId:Int?) {
            val intent = Intent(context, FeeBackActivity::class.java)
            intent.putExtra("type",type)
            if (userId!=null)
                intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }
}
