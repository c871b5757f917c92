/*
 * Screen where the user enters a name and ID card number and submits them for identity
 * verification. On start, initData sets the title and calls getEduStatus, which loads the
 * education verification record and then calls getIdStatus. getIdStatus loads any stored ID
 * record, fills the fields and adjusts which views are enabled through updateStauts. Pressing the
 * next button runs startDoVerify, which either reports a stored failure, opens
 * EducationVerifyActivity, or calls startVerify to submit the input. The two lateinit records are
 * set only by network callbacks, so startDoVerify and isReInput check isInitialized before reading
 * them.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.EducationVerifyBean
import com.fenvolin.feelike.user.bean.IdCardVerifyBean
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class IdCardVerifyActivity : BaseActivity() {

    companion object {

        /**
         * Launches with no extras, because the screen loads its own state from the server.
         */
        fun startAction(context: Context) {
            val starter = Intent(context, IdCardVerifyActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Set only in getEduStatus's callback. Its certification_status, from 0 to 3, picks the branch
     * taken in startDoVerify and updateStauts.
     */
    private lateinit var educationVerifyBean:EducationVerifyBean
    /**
     * Set only when getIdStatus receives non-null data. It holds the stored name, id_number and
     * auto_status.
     */
    private lateinit var idCardVerifyBean: IdCardVerifyBean
    override fun getLayoutId(): Int = R.layout.activity_idcard_verify

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ThrottleButton>(R.id.btnNext).bindEditText(findViewById(R.id.edtIdCardNumber),findViewById(R.id.edtName))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ThrottleButton>(R.id.btnNext).setOnThrottleClickListener {
            // The name is checked before the number, so when both fields are empty only the name
            // prompt appears.
            if(findViewById<EditText>(R.id.edtName).text.isEmpty()){
                showErrorToast("请输入姓名")
            }else if(findViewById<EditText>(R.id.edtIdCardNumber).text.isEmpty()){
                showErrorToast("请输入身份证号")
            }else{
                startDoVerify()
            }

        }
        findViewById<EditText>(R.id.edtIdCardNumber).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Enables the button only when the number has at least 18 characters. For example,
                // 17 digits keep it disabled and 18 enable it. The name field plays no part in
                // this check.
                findViewById<ThrottleButton>(R.id.btnNext).isEnabled =
                    !TextUtil.isEmpty(findViewById<EditText>(R.id.edtIdCardNumber).text.toString())
                            &&findViewById<EditText>(R.id.edtIdCardNumber).text.toString().length>=18

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * First step of the load chain. getIdStatus runs only after this call succeeds, so the
     * education record is assigned before updateStauts reads it.
     */
    private fun getEduStatus() {
        val service = RetrofitManger.getInstance().getService(AppDataService::class.java)
        service.getEducationVerifyData().dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<EducationVerifyBean>>() {
                override fun onResult(t: BaseResult<EducationVerifyBean>){
                    educationVerifyBean = t.data
                    getIdStatus()
                }
            })
    }


    private fun getIdStatus() {
        val service = RetrofitManger.getInstance().getService(AppDataService::class.java)
        service.getIdCardVerifyData().dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<IdCardVerifyBean>>() {
                override fun onResult(t: BaseResult<IdCardVerifyBean>){
                    val data = t.data
                    // A null record leaves the field uninitialized and the form untouched.
                    if(data!=null){
                        idCardVerifyBean = data
                        updateStauts()
                    }

                }
            })
    }

    // True when a stored verification exists but the entered name or number differs from it
    private fun isReInput():Boolean{
        // When there is no stored record, or the stored name or number is blank, the input counts
        // as new and the result is false.
        if(::idCardVerifyBean.isInitialized && TextUtil.isNotEmpty(idCardVerifyBean.id_number) && TextUtil.isNotEmpty(idCardVerifyBean.name)){
            return idCardVerifyBean.id_number!=findViewById<EditText>(R.id.edtIdCardNumber).text.toString()
                    ||idCardVerifyBean.name!=findViewById<EditText>(R.id.edtName).text.toString()
        }
        return false
    }

    private fun startDoVerify(){
        // When the input matches the stored record, the stored auto_status decides the outcome. A
        // value of 2 shows the failure toast without resubmitting, and 1 goes straight to
        // education verification.
        if(!isReInput()&&::idCardVerifyBean.isInitialized&&idCardVerifyBean.auto_status==2){
            ToastUtils.showToast("身份校验未通过", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
        }else if(!isReInput()&&::idCardVerifyBean.isInitialized&&idCardVerifyBean.auto_status==1){
            EducationVerifyActivity.startAction(this)
        }else {
            // Otherwise the education certification_status decides. Values 0 and 2 submit the ID,
            // 1 and 3 open the education screen, and a missing education record also submits. Any
            // other status does nothing.
            if(::educationVerifyBean.isInitialized && educationVerifyBean?.certification_status == 0) startVerify()
            if(::educationVerifyBean.isInitialized && educationVerifyBean?.certification_status == 1) EducationVerifyActivity.startAction(this)
            if(::educationVerifyBean.isInitialized && educationVerifyBean?.certification_status == 2) startVerify()
            if(::educationVerifyBean.isInitialized && educationVerifyBean?.certification_status == 3) EducationVerifyActivity.startAction(this)
            if(!::educationVerifyBean.isInitialized) startVerify()

        }
    }

    private fun startVerify(){
        val service = RetrofitManger.getInstance().getService(AppDataService::class.java)
        service.idCardVerify(findViewById<EditText>(R.id.edtIdCardNumber).text.toString(),
            findViewById<EditText>(R.id.edtName).text.toString(),null).dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<Int>>() {
                override fun onResult(t: BaseResult<Int>?){
                    // A result of 2 means failure. After the toast, both records are reloaded,
                    // which can overwrite the typed fields with the stored values. Any other
                    // result, including a null body, refreshes the user and opens the education
                    // screen.
                    if(t?.data == 2){
                        ToastUtils.showToast("身份校验未通过", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        getEduStatus()
                    }else{
                        UserInfoManager.getInstance().refreshUser()
                        EducationVerifyActivity.startAction(this@IdCardVerifyActivity)
                    }
                }
            })
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvBarTitle).text = "身份认证"
        getEduStatus()
    }



    public fun updateStauts(){

        // Replaces whatever the user has typed with the stored values.
        findViewById<EditText>(R.id.edtName).setText(idCardVerifyBean?.name)
        findViewById<EditText>(R.id.edtIdCardNumber).setText(idCardVerifyBean?.id_number)
        if(educationVerifyBean!=null&&educationVerifyBean?.certification_status==0){
        }
        if(educationVerifyBean!=null&&educationVerifyBean?.certification_status==1){
        }
        // Statuses 2 and 3 enable the button even when the number is shorter than 18 characters.
        // Status 3 also locks both fields so the stored values cannot be edited. Statuses 0 and 1
        // change nothing.
        if(educationVerifyBean!=null&&educationVerifyBean?.certification_status==2){
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = true
        }
        if(educationVerifyBean!=null&&educationVerifyBean?.certification_status==3){
            findViewById<ThrottleButton>(R.id.btnNext).isEnabled = true
            findViewById<EditText>(R.id.edtName).isEnabled = false
            findViewById<EditText>(R.id.edtIdCardNumber).isEnabled = false
        }
    }

    /**
     * Left empty, so calls to showDialog and hideDialog have no effect on this screen.
     */
    override fun showDialog() {
    }

    override fun hideDialog() {
    }

}
