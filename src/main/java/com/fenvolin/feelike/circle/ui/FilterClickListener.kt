/*
 * Click listener that calls the view model's setNoSeeDynamic with the bean's fuser_id and _id.
 */
package com.fenvolin.feelike.circle.ui

import android.view.View

import com.fenvolin.feelike.circle.bean.SimpleDynamicBean

internal class FilterClickListener(private val activity: DynamicDetailActivity, private val bean: SimpleDynamicBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.activity.viewModel.setNoSeeDynamic(bean.fuser_id, bean._id)
    }
}
