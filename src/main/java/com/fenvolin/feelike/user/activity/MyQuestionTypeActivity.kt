/*
 * Loads question types from the server and shows them as a checkable list. Types named in the
 * "question_type" extra, joined with "+", start out checked. On save, the activity returns the ids
 * of the checked items joined with "|" and their names joined with "+". The adapter's items carry
 * the checked state. The save handler and the item-click listener both read that state through
 * adapter.datas.
 */
package com.fenvolin.feelike.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.QuestionTypeBean
import com.fenvolin.feelike.user.viewbinder.QuestionTypeListAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_my_question_type.*

class MyQuestionTypeActivity : BaseActivity() {

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, MyQuestionTypeActivity::class.java))
        }
    }

    override fun showDialog() {
    }

    private var questionTypeList: List<CommonContentBean>? = null
    private var questionTypeMapKey: HashMap<Int, QuestionTypeBean> = hashMapOf()
    // Assigned in initView. Both click handlers and the network callback in loadQuestionTypeList
    // use it, so it must be set before any of them runs.
    private lateinit var adapter: QuestionTypeListAdapter

    override fun initView(savedInstanceState: Bundle?) {
        tvBarTitle.text = "试题类型"
        btnSave.setOnClickListener {

            // The selection is read back from the items' isChecked flags, not tracked separately
            // by this activity.
            val checked = adapter.datas.filter { it.isChecked }
            if(checked.isEmpty()){
                ToastUtils.showToast("至少选择一项")
            }else{
                var question_type_id = ""
                var question_type_name = ""
                // A single item gives the same strings as the loop would, with no separator added.
                if (checked.size == 1) {
                    question_type_id = "${checked[0]._id}"
                    question_type_name = "${checked[0].question_type}"
                } else {
                    // Example: items with ids 3 and 7 named A and B yield "3|7" and "A+B". Only
                    // the last item gets no trailing separator.
                    checked.forEachIndexed { index, questionTypeBean ->
                        if (index == (checked.size - 1)) {
                            question_type_id += questionTypeBean._id
                            question_type_name += questionTypeBean.question_type
                        } else {
                            question_type_id += "${questionTypeBean._id}|"
                            question_type_name += "${questionTypeBean.question_type}+"
                        }
                    }
                }

                val intent = Intent()
                intent.putExtra("question_type_id", question_type_id)
                intent.putExtra("question_type", question_type_name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        ivBack.setOnClickListener {
            finish()
        }
        adapter = QuestionTypeListAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        adapter.setOnTypeClickLisrener(object :QuestionTypeListAdapter.OnTypeClickListener{
            override fun onItemClick(data: QuestionTypeBean) {
                // Re-evaluated after every item click. Save is enabled exactly when at least one
                // item is checked, and a toast warns when none is.
                val checked = adapter.datas.filter { it.isChecked }
                if (checked.isEmpty()) {
                    ToastUtils.showToast("至少选择一项")
                    btnSave.isEnabled = false
                } else {
                    btnSave.isEnabled = true
                }

            }

        })

    }

    override fun hideDialog() {
    }

    override fun initData() {
        loadQuestionTypeList()
    }

    private fun loadQuestionTypeList() {

        // The request is sent with the arguments 1 and 300. It is bound to this activity's
        // lifecycle through AutoDispose, so the subscription is disposed at the matching lifecycle
        // event and onResult is not delivered after that.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getQuestionTypeList(1, 300)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<CommonListResultBean<QuestionTypeBean>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<QuestionTypeBean>>) {

                    // Filled only when a previous selection was passed in. It keeps the server's
                    // order.
                    val questionList = ArrayList<QuestionTypeBean>()

                    // previously chosen types arrive joined with "+"; mark them as checked
                    val question_type = intent.getStringExtra("question_type")
                    // Example: "A+B" becomes ["A", "B"], while "A" with no "+" becomes ["A"].
                    if(question_type != null){

                        val array: ArrayList<String> = arrayListOf()
                        if (question_type.contains("+")) {
                            val list = question_type.split("+")
                            array.addAll(list)
                        }else{
                            array.add(question_type)
                        }

                        // Matching is by type name, not id. Every server item whose question_type
                        // equals one of the names is flagged. Items that match nothing keep the
                        // flag they arrived with.
                        t.data.datas.forEach {
                            for(item in array){
                                if(item == it.question_type){
                                    it.isChecked = true
                                }
                            }
                            questionList.add(it)
                        }

                        adapter.datas = questionList
                    }else{
                        // With no previous selection, the list is shown exactly as the server
                        // returned it.
                        adapter.datas = t.data.datas
                    }

                }
            })
    }

    override fun getLayoutId() = R.layout.activity_my_question_type
}
