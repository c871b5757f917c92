/*
 * Shows a screen with a fixed two-column grid of example cover photos. initView sets up the back
 * button, the title and the RecyclerView with its adapter, and initData then fills that adapter
 * with eight hard-coded image pairs. The adapter field is the only state the two steps share, so
 * initView must run before initData.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.recyclerview.GridItemDecoration
import com.mimeren.basemodule.recyclerview.JGridLayoutManager
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.PhotoCaseBean
import com.fenvolin.feelike.user.viewbinder.PhotoCaseAdapter

class LiveVerifyCaseActivity: BaseActivity(){

    /**
     * Created in initView and filled in initData. Because it is lateinit, reading it before
     * initView runs throws.
     */
    private lateinit var adapter: PhotoCaseAdapter
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "封面照示例"
        // Two columns, matching the span count given to GridItemDecoration below, so the eight
        // items lay out as four rows.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = JGridLayoutManager(this,2)
        adapter = PhotoCaseAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Both 15dp spacing values are converted to pixels before they reach the decoration.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridItemDecoration(2,DensityUtil.dp2px(15F),DensityUtil.dp2px(15F),true))

    }

    override fun initData() {
        // Each bean pairs a photo resource with a second image resource used as its caption. The
        // seven image_error entries come first and image_right_case comes last, because list order
        // is display order.
        val bean1 = PhotoCaseBean(R.mipmap.image_error_one,R.mipmap.image_error_text_one)
        val bean2 = PhotoCaseBean(R.mipmap.image_error_two,R.mipmap.image_error_text_two)
        val bean3 = PhotoCaseBean(R.mipmap.image_error_three,R.mipmap.image_error_text_three)
        val bean4 = PhotoCaseBean(R.mipmap.image_error_four,R.mipmap.image_error_text_four)
        val bean5 = PhotoCaseBean(R.mipmap.image_error_five,R.mipmap.image_error_text_five)
        val bean6 = PhotoCaseBean(R.mipmap.image_error_six,R.mipmap.image_error_text_six)
        val bean7 = PhotoCaseBean(R.mipmap.image_error_sevent,R.mipmap.image_error_text_sevent)
        val bean8 = PhotoCaseBean(R.mipmap.image_right_case,R.mipmap.image_right_case_text)
        val datas = ArrayList<PhotoCaseBean>()
        datas.run {
            add(bean1)
            add(bean2)
            add(bean3)
            add(bean4)
            add(bean5)
            add(bean6)
            add(bean7)
            add(bean8)
        }
        adapter.setDatas(datas)
    }

    override fun getLayoutId(): Int = R.layout.activity_live_verify_case

    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
