/*
 * An Android screen where the user edits up to three quiz questions, a question type, a
 * description and two answering restrictions, then submits them. initData fetches two things: the
 * pool of suggested questions and the user's saved question set. The saved set fills the views
 * through setDataView and is kept in `question` as the baseline. Each edit (text watchers, switch
 * toggles, results from the type and description screens) calls checkParams, which enables submit
 * only while checkModify finds a difference from that baseline. Back navigation goes through
 * checkSubmit, which asks before discarding unsent changes; a successful update refreshes the user
 * info and finishes.
 */
package com.fenvolin.feelike.user.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.MyQuestionBean
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_my_question.*

class MyQuestionActivity : BaseActivity() {

    companion object {
        /**
         * Puts no extras on the intent; the screen loads all of its content from the network.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, MyQuestionActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Index in questionList of the last random pick; the next scan for any field starts here.
    private var currentIndex = 0
    private var questionList: List<CommonContentBean>? = null

    // These hold only values picked by the random buttons. Loaded or typed text is not stored
    // here, so it is not excluded from later random picks.
    private var questionOne: String? = null
    private var questionTwo: String? = null
    private var questionThree: String? = null
    // Both start as "" and are overwritten from the loaded question when non-null, and from the
    // type screen's result. They are sent with updateQuestion, and the names are compared with the
    // baseline in checkModify.
    var question_type_id: String? = ""
    var question_type_names: String? = ""
    // Set to true only after the update request succeeds, just before finish.
    var isSubmit = false

    private var questionTypeMap: HashMap<String,String> = HashMap()
    // Baseline from getMyQuestion; checkModify checks isInitialized before reading it.
    private lateinit var question: MyQuestionBean

    override fun getLayoutId(): Int {
        return R.layout.activity_my_question
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Each button fills its own field. setText fires that field's watcher, so the submit state
        // is re-checked.
        tvRandomOne.setOnClickListener {
            edtQuestionOne.setText(this.getRandomQuestion(1))
        }
        tvRandomTwo.setOnClickListener {
            edtQuestionTwo.setText(this.getRandomQuestion(2))
        }
        tvRandomThree.setOnClickListener {
            edtQuestionThree.setText(this.getRandomQuestion(3))
        }

        // Only afterTextChanged acts, so every change re-evaluates submit, including setText from
        // setDataView and the random buttons.
        edtQuestionOne.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                this@MyQuestionActivity.checkParams()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        edtQuestionTwo.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                this@MyQuestionActivity.checkParams()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        edtQuestionThree.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                this@MyQuestionActivity.checkParams()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Sends the current id and the shown type name; the answer comes back in onActivityResult
        // as request code 1.
        ll_questin_type.setOnClickListener {
            val intent = Intent(this, MyQuestionTypeActivity::class.java)
            intent.putExtra("question_type_id", question_type_id)
            intent.putExtra("question_type", tv_question_type.text.toString())
            startActivityForResult(intent, 1)
        }
        // Sends the shown description; the answer comes back as request code 2.
        ll_questin_desc.setOnClickListener {
            val  intent = Intent(this, MyQuestionDescActivity::class.java)
            intent.putExtra("question_desc_value", tv_question_desc.text.toString())
            startActivityForResult(intent, 2)
        }
        // Turning the switch on requires UserInfoManager to hold user info with
        // isEducationIdentify set, and it happens only in the dialog's positive listener.
        // Otherwise an info dialog is shown and the switch stays off. Turning it off needs no
        // check.
        ivSwitch.setOnClickListener {
            if(!ivSwitch.isSelected){
                //开启限制
                val userInfo = UserInfoManager.getInstance().userInfo!!
                if(userInfo.isEducationIdentify){
                    //已经认证,可以开启
                    NormalDialog.Builder(this)
                        .isCancelableOnTouchOutside(false)
                        .message("开启“限制答题1”后，未认证的用户将无法回答您的试题。")
                        .negativeText("取消")
                        .positiveText("确定开启")
                        .positiveListener {
                            ivSwitch.isSelected = true
                            checkParams()
                        }.create().show()
                }else{
                    NormalDialog.Builder(this)
                        .isCancelableOnTouchOutside(false)
                        .message("开启“限制答题1”后，未认证的用户将无法回答您的试题。您尚未认证，暂不具备该权限。")
                        .singlePositiveButton(true)
                        .positiveText("我知道了")
                        .create().show()

                }
            }else{
                ivSwitch.isSelected = false
                checkParams()
            }
        }
        // Same flow as the first switch, gated on isLiveIdentify instead.
        ivSwitch2.setOnClickListener {
            if(!ivSwitch2.isSelected){
                //开启限制
                val userInfo = UserInfoManager.getInstance().userInfo!!
                if(userInfo.isLiveIdentify){
                    NormalDialog.Builder(this)
                        .isCancelableOnTouchOutside(false)
                        .message("开启“限制答题2”后，未上传封面照的用户将无法回答您的试题。")
                        .negativeText("取消")
                        .positiveText("确定开启")
                        .positiveListener {
                            ivSwitch2.isSelected = true
                            checkParams()
                        }.create().show()
                }else{
                    NormalDialog.Builder(this)
                        .isCancelableOnTouchOutside(false)
                        .message("开启“限制答题2”后，未上传封面照的用户将无法回答您的试题。您尚未上传封面照，暂不具备该权限。")
                        .positiveText("我知道了")
                        .singlePositiveButton(true)
                        .create().show()
                }
            }else{
                ivSwitch2.isSelected = false
                checkParams()
            }
        }

        // The button is enabled only while checkModify reports a change, so a submit always
        // carries an edit.
        btnSubmit.setOnThrottleClickListener {
            updateQuestion()
        }

        // The toolbar back arrow takes the same path as the system back key.
        ivBack.setOnClickListener {
            this.checkSubmit()
        }
        tvBarTitle.text = "我的试题"

    }

    // Single place that syncs the submit button with checkModify; every edit path calls it.
    public fun checkParams(){

        btnSubmit.isEnabled = this.checkModify()
    }

    override fun initData() {
        loadQuestionList()
    }

    /**
     * 随机展示问题
     */
    private fun getRandomQuestion(edtIndex:Int): String {
        // With no pool loaded, the field's current text is returned, so setText leaves it
        // unchanged.
        if(questionList == null || questionList!!.isEmpty()){
            when(edtIndex){
                2->{return edtQuestionTwo.text.toString()}
                3->{return edtQuestionThree.text.toString()}
                else->{return edtQuestionOne.text.toString()}
            }
        }
        // Keeps the scan start in range, e.g. size 2 with currentIndex 5 restarts at 0.
        if(currentIndex >= questionList!!.size){
            currentIndex = 0
        }
        // Scans from currentIndex to the end and then from the start, and skips any value already
        // picked into one of the three fields. With [a, b, c], clicks on field one give a, b, c, a.
        for (index in (currentIndex until questionList!!.size) + (0 until currentIndex)) {
            if(TextUtils.equals(questionOne,questionList!![index].value)){
                continue
            }
            if(TextUtils.equals(questionTwo,questionList!![index].value)){
                continue
            }
            if(TextUtils.equals(questionThree,questionList!![index].value)){
                continue
            }
            // Storing the pick in the field's variable makes the other two fields skip this value.
            currentIndex = index
            when(edtIndex){
                1->{questionOne = questionList!![index].value}
                2->{questionTwo = questionList!![index].value}
                else ->{questionThree = questionList!![index].value}
            }
            return questionList!![index].value
        }
        // No unused question left: keep the current text
        when(edtIndex){
            2->{return edtQuestionTwo.text.toString()}
            3->{return edtQuestionThree.text.toString()}
            else->{return edtQuestionOne.text.toString()}
        }
    }

    // The two requests run independently with no order between them, and both are tied to this
    // activity's lifecycle through AutoDispose.
    private fun loadQuestionList() {
        val questionListRequest = RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getQuestionList(1, 300)
            .dispatchDefault()
            .autoProcess()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )

        questionListRequest.subscribe(object : ApiObservable<BaseResult<CommonListResultBean<CommonContentBean>>>(){
            override fun onResult(t: BaseResult<CommonListResultBean<CommonContentBean>>) {
                // Stays null if the response has no data; the random buttons then keep the current
                // text.
                questionList = t.data?.datas
            }
        })
        val myQuestionRequest = RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getMyQuestion()
            .dispatchDefault()
            .autoProcess()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )

        myQuestionRequest.subscribe(object : ApiObservable<BaseResult<MyQuestionBean>>(){
            override fun onResult(t: BaseResult<MyQuestionBean>) {
                // The baseline is assigned before setDataView. The watchers fired by its setText
                // calls then compare against it, so a fresh load leaves submit disabled.
                question = t.data!!
                // A null from the server keeps the previous value rather than clearing it.
                if( question.question_type_id!=null){
                    question_type_id = question.question_type_id
                }
                if(question.question_type != null){
                    question_type_names = question.question_type
                }

                setDataView(t.data!!)
            }
        })
    }

    private fun setDataView(question:MyQuestionBean){
        // The server uses 1 for on; anything else shows the switch off.
        ivSwitch.isSelected = question.answer_auth == 1
        ivSwitch2.isSelected = question.answer_photo == 1
        if(!question.questions.isNullOrEmpty()){
            // Index 0 goes to field one, index 1 to field two, and every later index to field
            // three. With four items, field three ends up with item index 3.
            for(index in question.questions.indices){
                if(index == 0){
                    edtQuestionOne.setText(question.questions[index].value)
                }else if(index == 1){
                    edtQuestionTwo.setText(question.questions[index].value)
                }else{
                    edtQuestionThree.setText(question.questions[index].value)
                }
            }
        }
        tv_question_desc.text = question.description
        tv_question_type.text = question.question_type
        this.checkParams()
    }

    // The switches are sent as 1/0 and the texts as shown. The `!!` on the type values needs them
    // non-null, which holds since they start as "" and are only replaced with non-null values.
    private fun updateQuestion(){
        val updateRequest =  RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .updateQuestion(edtQuestionOne.text.toString(),edtQuestionTwo.text.toString(),
                edtQuestionThree.text.toString(),0,question_type_id!!,question_type_names!!,
                if(ivSwitch.isSelected) 1 else 0,
                if(ivSwitch2.isSelected) 1 else 0,
                tv_question_desc.text.toString()
            )
            .dispatchDefault()
            .autoProcess()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )

        updateRequest.subscribe(object : ApiObservable<BaseResult<Any>>(){
            override fun onResult(t: BaseResult<Any>?) {
                // On success it marks the submit, shows a toast, asks UserInfoManager to refresh,
                // and closes the screen.
                this@MyQuestionActivity.isSubmit = true
                ToastUtils.showToast("试题提交成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                UserInfoManager.getInstance().refreshUser()
                finish()
            }
        })
    }


    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if(question_type_id != ""){
                    question_type_id = ""
                }
                if(question_type_names != ""){
                    question_type_names = ""
                }
                // The same extra keys that were sent to the type screen are read back.
                question_type_id = data?.getStringExtra("question_type_id").toString()
                question_type_names = data?.getStringExtra("question_type").toString()
                tv_question_type.text = question_type_names
                this.checkParams()
            }
        }else if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                // The description comes back under a different key, questionDescKey, than the one
                // it was sent with.
                val questionDescKey = data?.getStringExtra("questionDescKey")
                tv_question_desc.text = questionDescKey
                this.checkParams()
            }
        }
    }

    // Reads the lateinit `question` and reports no change until getMyQuestion has delivered it.
    // Fields are compared by position with the same mapping as setDataView, so index 2 and above
    // all compare against the third field.
    fun checkModify():Boolean{
        if(!::question.isInitialized){
            return false
        }
        val switch1 = if(ivSwitch.isSelected) 1 else 0
        val switch2 = if(ivSwitch2.isSelected) 1 else 0

        var isModify = false
        // With no saved questions, any non-empty field counts as a change.
        if(question.questions.isNullOrEmpty()){
            isModify = edtQuestionThree.text.toString()!="" || edtQuestionTwo.text.toString()!="" || edtQuestionOne.text.toString()!=""
        }else{
            for(index in question.questions.indices){
                if(index == 0){
                    if(edtQuestionOne.text.toString() != question.questions[index].value){
                        isModify = true
                    }
                }else if(index == 1){
                    if(edtQuestionTwo.text.toString() != question.questions[index].value){
                        isModify = true
                    }
                }else{
                    if(edtQuestionThree.text.toString() != question.questions[index].value){
                        isModify = true
                    }
                }
            }
            // A field with no saved counterpart counts as changed once it has text. For example,
            // baseline ["x"] with field two "y" returns true.
            if(question.questions.size < 2 && edtQuestionTwo.text.toString() != ""){
                isModify = true
            }
            if(question.questions.size < 3 && edtQuestionThree.text.toString() != ""){
                isModify = true
            }
        }
        //问题类型是否变化
        if(question_type_names != (question.question_type ?: "")){
            isModify = true
        }
        //问题描述是否变化
        if(question.description==null){
            question.description = ""
        }
        if(tv_question_desc.text.toString() != question.description){
            isModify = true
        }

        //答题限制是否变化
        if(switch1 != question.answer_auth){
            isModify = true
        }

        //封面照限制是否有变化
        if(switch2 != question.answer_photo){
            isModify = true
        }
        return isModify
    }

    // There are three outcomes. With unsent changes it asks before discarding. With nothing
    // changed and all fields empty it invites the user to continue or exit. Otherwise it leaves
    // normally.
    fun checkSubmit(){
        if(this.checkModify()){
            NormalDialog.Builder(this)
                .isCancelableOnTouchOutside(false)
                .message("您未对刚才的修改进行提交,是否要放弃修改试题?")
                .negativeText("取消")
                .positiveText("放弃修改")
                .positiveListener {
                    finish()
                }.create().show()
        }else{
            // checkModify is false before the baseline arrives, so an early back press also lands
            // here.
            if(edtQuestionOne.text.toString().isEmpty() && edtQuestionTwo.text.toString().isEmpty() && edtQuestionThree.text.toString().isEmpty()){
                NormalDialog.Builder(this)
                    .isCancelableOnTouchOutside(false)
                    .message("完成试题后，其他用户就可以通过答题加您为好友了!")
                    .negativeText("退出")
                    .positiveText("继续")
                    .negativeListener {
                        finish()
                    }
                    .positiveListener {
                    }
                    .create().show()

            }else{
                // Calling super skips this class's onBackPressed override, so checkSubmit does not
                // run again.
                super.onBackPressed()
            }
        }
    }
    // Routes the system back key through checkSubmit so unsent edits are not lost silently.
    override fun onBackPressed() {
        this.checkSubmit()
    }
}
