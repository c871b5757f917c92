/*
 * Lets the user edit a question description received in the "question_desc_value" extra and
 * returns the edited text under "questionDescKey" with RESULT_OK. initData fills the field and
 * sets the starting state of the save button, and the text watcher then keeps the button enabled
 * only while the text differs from the original.
 */
package com.fenvolin.feelike.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import kotlinx.android.synthetic.main.activity_my_question_desc.*

class MyQuestionDescActivity : BaseActivity(){

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, MyQuestionDescActivity::class.java))
        }
    }

    // Original description, or null when no extra was passed; every enable check compares the
    // field against it.
    private var question_desc_value:String? = null
    override fun showDialog() {
    }
    override fun initView(savedInstanceState: Bundle?) {
        tvBarTitle.text = "试题说明"
        edtQuestionExplain.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: original "abc", typing "abcd" enables save, deleting back to "abc"
                // disables it again.
                btnSave.isEnabled = question_desc_value != edtQuestionExplain.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        ivBack.setOnClickListener {
            finish()
        }
        btnSave.setOnClickListener {
            var intent = Intent()
            intent.putExtra("questionDescKey",edtQuestionExplain.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun initData() {
        question_desc_value = intent.getStringExtra("question_desc_value")
        if(question_desc_value != null){
            edtQuestionExplain.setText(question_desc_value)
        }
        // With no extra, null never equals the field's text, so save starts enabled even on an
        // empty field.
        btnSave.isEnabled = question_desc_value != edtQuestionExplain.text.toString()
    }

    override fun hideDialog() {
    }

    override fun getLayoutId() = R.layout.activity_my_question_desc
}
