/*
 * Shows one numbered question above an answer field, inflating its layout into itself as a
 * vertical stack. Callers usually build it with createView, which stores the id and pushes the
 * number and question text into the labels, then read the answer back with getAnswer.
 */
package com.fenvolin.feelike.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import kotlinx.android.synthetic.main.view_question_anser.view.*

class QuestionAnserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr){

    // Zero or below hides the number label in refreshUi.
    private var number = 0
    private var question : String? = null

    var questionId : Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_question_anser, this)
        orientation = VERTICAL
    }

    // Passing canEdit false disables the field, so the given answer is shown read-only.
    fun setAnswer(answer : String,canEdit : Boolean) {
        edtAnser.setText(answer)
        edtAnser.isEnabled = canEdit
    }

    fun setQuestion(number : Int,question : String) {
        this.number = number
        this.question = question
        refreshUi()
    }

    // Rebuilds both labels from the stored fields; number 3 shows the question_number string
    // filled with 3, while 0 hides the label.
    private fun refreshUi() {
        if(number > 0) {
            tvNumber.visibility = View.VISIBLE
            tvNumber.text = TextUtil.getString(R.string.question_number, number)
        } else {
            tvNumber.visibility = View.GONE
        }
        tvQuestion.text = question
    }

    fun getAnswer() : String {
        return edtAnser.textString
    }

    companion object {
        /**
         * questionId only travels with the view; refreshUi never reads it.
         */
        fun createView(context: Context,number: Int,questionId: Int,question: String) : QuestionAnserView {
            val view = QuestionAnserView(context)
            view.questionId = questionId
            view.setQuestion(number,question)
            return view
        }
    }

}
