/*
 * Shows the user's own tags as chips above a list of interest types, and tapping a type opens
 * SelectTagActivity for that type. getTagList fetches both the types and the user's labels in one
 * request, in initData and again in onRestart. Each result fills the adapter and then rebuilds the
 * chip row through setMyTag.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.flexbox.FlexboxLayout
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.dp
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.GetTagListResult
import com.fenvolin.feelike.user.bean.UserTagBean
import com.fenvolin.feelike.user.viewbinder.TagTypeListAdapter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.activity_my_tags.*

class MyTagActivity : BaseActivity() {

    private lateinit var adapter: TagTypeListAdapter
    private var myTags : ArrayList<UserTagBean> ?= null

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_tags
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = TagTypeListAdapter(this)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.adapter = adapter
        adapter.setOnTypeClickLisrener(object : TagTypeListAdapter.OnTypeClickListener{
            override fun onItemClick(data: GetTagListResult.InterestType) {
                // Passes the tapped type's id and content text to the next screen.
                SelectTagActivity.startAction(this@MyTagActivity,data._id,data.content)
            }
        })
        ivBack.setOnClickListener{
            finish()
        }
        tvBarTitle.text = "兴趣星球"
    }

    override fun initData() {
        getTagList()
    }

    // Fetches again when the activity comes back into view, so tags changed on another screen show
    // up here.
    override fun onRestart() {
        super.onRestart()
        getTagList()
    }

    private fun getTagList() {
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .getTagList(1)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable<BaseResult<GetTagListResult>>(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<GetTagListResult>>() {
                    override fun onResult(t: BaseResult<GetTagListResult>) {
                        // interest_list may be null, in which case the adapter receives null.
                        adapter.setDatas(t.data.interest_list?.datas)
                        setMyTag(t.data.my_labels)
                    }
                })
    }

    private fun setMyTag(myLabels: List<UserTagBean>?) {
        // The tips text shows only when there are no labels, and v_blank shows only when there
        // are.
        if (!myLabels.isNullOrEmpty()) {
            tvTips.visibility = View.GONE
            v_blank.visibility = View.VISIBLE
        } else {
            tvTips.visibility = View.VISIBLE
            v_blank.visibility = View.GONE
        }
        // Anything that is not an ArrayList casts to null, so no chips are added even though the
        // tips stay hidden.
        myTags = myLabels as? ArrayList<UserTagBean>
        // Needed because this runs on every fetch; without it each return to the screen would
        // append duplicate chips.
        flexboxLayout.removeAllViews()
        // One params object, 30 dp high, is shared by every chip.
        val layoutParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,30.dp)
        myTags?.run {
            for (bean in this) {
                val view = LayoutInflater.from(this@MyTagActivity).inflate(R.layout.tv_my_tag_no_edit,null)
                view.findViewById<TextView>(R.id.tvTag).text = bean.content
                flexboxLayout.addView(view,layoutParams)
            }
        }
    }

}
