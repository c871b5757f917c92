/*
 * Lists question strings as numbered rows. setData keeps the given list itself, casting it rather
 * than copying it, and redraws every row.
 */
package com.fenvolin.feelike.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvolin.feelike.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_home_question.*

class UserHomeQuestionAdapter(val context: Context) : RecyclerView.Adapter<UserHomeQuestionAdapter.QuestionHolder>(){
    private var data:MutableList<String>? = null;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_user_home_question,parent,false);
        return QuestionHolder(view);
    }

    override fun getItemCount(): Int {
        return data?.size ?:0;
    }

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        // Nothing is bound while no list has been set, which matches getItemCount returning 0.
        data?.let {
            holder.bind(position,it[position])
        }

    }

    inner class QuestionHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(index:Int,question:String){
            // Numbering is 1-based, so position 0 shows Q1 followed by a full-width colon.
            tvOrder.text = "Q${index+1}："
            tvQuestion.text = question
        }

    }

    fun  setData(questions:List<String>){
        data = questions as MutableList<String>;
        notifyDataSetChanged();
    }
}
