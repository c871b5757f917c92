/*
 * Lets the user pick tags for one type, combining server hot tags, the user's saved tags and typed
 * tags into one selected set, then submits it. initData reads typeId from the intent and starts
 * two requests: hot tags fill a 12-per-page grid, and saved tags become the beforeTagList baseline
 * and are each passed through addTag. Every add or delete updates selectTagList and the
 * flexboxLayoutSelect chips together, then calls checkChange again to enable or disable submit.
 * goBack also calls checkChange to decide whether to confirm before leaving.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.dp
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.LabelBean
import com.fenvolin.feelike.filter.CnEditTextFilter
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.UserTagBean
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.activity_tag_select.*
import kotlinx.android.synthetic.main.tv_my_tag.view.*

// 选择标签
class SelectTagActivity : BaseActivity() {
    // Can be advanced past the last page; setMyTag sets it back to 0 once currentIndex * 12
    // reaches the list size.
    private var currentIndex = 0                                 //热门标签当前页，每页12个
    private var hotTagList: List<UserTagBean>? = null      //热门标签
    private var typeId: Int = 0
    // Baseline that checkChange compares against. It stays null until getMyTagList returns a
    // non-empty list.
    private var beforeTagList: List<UserTagBean>? = null       //之前标签
    // Holds tag contents in the same order as the chips in flexboxLayoutSelect; addTag and the
    // delete handler change both together.
    private var selectTagList = mutableListOf<String>()              //选中的标签

    companion object {
        // These extra keys must match the ones read in initData; a missing typeId reads as 0.
        fun startAction(context: Context, typeId: Int, typeName: String) {
            val intent = Intent(context, SelectTagActivity::class.java)
            intent.putExtra("typeId", typeId)
            intent.putExtra("typeName", typeName)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tag_select
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Advances the page only once hot tags have loaded; setMyTag handles the wrap-around.
        this.tvChange.setOnClickListener {
            if (hotTagList != null && hotTagList!!.isNotEmpty()) {
                currentIndex++
                setMyTag()
            }
        }

        ivBack.setOnClickListener {
            goBack()
        }

        btnSubmit.setOnThrottleClickListener {
            submitTag()
        }
        btnAddTag.setOnThrottleClickListener {
            if (edtTag.textString.isNotEmpty()) {
                addTag(UserTagBean(edtTag.textString))
                edtTag.setText("")
            }
        }

        // Keeps the add button enabled only while the field holds text.
        edtTag.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnAddTag.isEnabled = edtTag.textString.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        edtTag.filters = arrayOf(CnEditTextFilter(20))
    }

    override fun initData() {
        val typeName = intent.getStringExtra("typeName")
        tvBarTitle.text = typeName
        // typeId must be set before the two requests below, since both send it.
        typeId = intent.getIntExtra("typeId", 0)
        getHotTagList()
        getMyTagList()
        // Only the starting state; every add and delete calls checkChange again.
        btnSubmit.isEnabled = checkChange()
        btnAddTag.isEnabled = false
    }

    private fun submitTag() {
        // Joins the selected contents with '|'. For example, ["a","b"] builds "a|b|", and the
        // trailing separator is then removed to give "a|b". An empty selection sends null instead
        // of an empty string.
        val sb = StringBuilder()
        for (item in selectTagList) {
            sb.append("$item|")
        }
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        val request = RetrofitManger.getInstance().getService(AppDataService::class.java).setMyLabel(typeId, if (sb.isNotEmpty()) sb.toString() else null)
                .dispatchDefault()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        request.subscribe(object : ApiObservable<BaseResult<Any>>() {
            override fun onResult(t: BaseResult<Any>?) {
                // Closes the screen once the save result arrives.
                finish()
            }

        })
    }

    private fun getHotTagList() {
        val request = RetrofitManger.getInstance().getService(AppDataService::class.java).getHotTagList(typeId, 1)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        request.subscribe(object : ApiObservable<BaseResult<CommonListResultBean<UserTagBean>>>() {
            override fun onResult(t: BaseResult<CommonListResultBean<UserTagBean>>) {
                hotTagList = t.data.datas
                setMyTag()
            }
        })
    }

    private fun getMyTagList() {
        val request = RetrofitManger.getInstance().getService(AppDataService::class.java).getMyLabelList(typeId, 1)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        request.subscribe(object : ApiObservable<BaseResult<CommonListResultBean<LabelBean>>>() {
            override fun onResult(t: BaseResult<CommonListResultBean<LabelBean>>) {
                // Each saved tag goes through addTag, so it shows as a removable chip and is
                // counted in selectTagList. An empty list leaves beforeTagList null.
                if (t.data.datas != null && t.data.datas.size > 0) {
                    beforeTagList = t.data.datas
                    t.data.datas.forEach {
                        addTag(it)
                    }
                }
            }
        })
    }

    //设置热门标签
    private fun setMyTag() {
        if (hotTagList == null || hotTagList!!.isEmpty()) return
        flexboxLayoutHotTag.removeAllViews()
        // Example: with 30 hot tags, pages 0 to 2 cover items 0-12, 12-24 and 24-30. At index 3,
        // 36 >= 30, so it resets to page 0.
        if (currentIndex * 12 >= hotTagList!!.size) {
            currentIndex = 0
        }
        // Clamps the last page to the list size so subList stays in range.
        val endIndex = if (currentIndex * 12 + 12 > hotTagList!!.size) {
            hotTagList!!.size
        } else {
            currentIndex * 12 + 12
        }
        val childTagList = hotTagList!!.subList(currentIndex * 12, endIndex)
        childTagList.forEach {
            val tagView = LayoutInflater.from(this).inflate(R.layout.view_hot_tag, null)
            val tvHotTag = tagView.findViewById<TextView>(R.id.tvHotTag)
            tvHotTag.text = it.content
            // Tapping a hot tag uses the same addTag path, so a duplicate is rejected there with a
            // toast.
            tagView.setOnClickListener { _ ->
                this.addTag(it)
            }
            val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, 30.dp)
            params.leftMargin = DensityUtil.dp2px(8f)
            params.bottomMargin = DensityUtil.dp2px(12f)
            flexboxLayoutHotTag.addView(tagView, params)
        }
    }

    //添加标签
    fun addTag(tag: UserTagBean) {
        // The duplicate check compares content against every selected string and returns before
        // any view is inflated. It only runs when content is not empty per TextUtil.isEmpty.
        if (!TextUtil.isEmpty(tag.content)) {
            if (selectTagList.size > 0) {
                for (item in selectTagList) {
                    if (item == tag.content) {
                        ToastUtils.showToast("标签已存在")
                        return
                    }
                }
            }
        }
        val tagView = LayoutInflater.from(this).inflate(R.layout.tv_my_tag, null)
        tagView.ivDelete.visibility = View.VISIBLE
        // Removes this chip and the first matching content from selectTagList, then refreshes the
        // count and the submit state. Any exception is caught and ignored.
        tagView.ivDelete.setOnClickListener {
            try {
                flexboxLayoutSelect.removeView(tagView)
                selectTagList.remove(tag.content)
                // The shown count comes from the number of chip views, not from selectTagList.
                tvHaveSelect.text = "已选标签（${flexboxLayoutSelect.childCount}）"
                btnSubmit.isEnabled = checkChange()
            } catch (e: Exception) {

            }
        }
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, 30.dp)
        tagView.tvTag.text = tag.content
        flexboxLayoutSelect.addView(tagView, params)
        selectTagList.add(tag.content)
        tvHaveSelect.text = "已选标签（${flexboxLayoutSelect.childCount}）"
        btnSubmit.isEnabled = checkChange()
    }

    //编辑标签是否有修改
    fun checkChange(): Boolean {
        // With no baseline, any selection counts as a change.
        if (beforeTagList == null || beforeTagList!!.isEmpty()) {
            return selectTagList.size > 0
        }
        // Clearing every tag against a non-empty baseline counts as a change.
        if (selectTagList.size == 0) {
            return true
        }
        if (selectTagList.size != beforeTagList!!.size) {
            return true
        }
        // With sizes equal, the lists are unchanged only if every baseline content is found among
        // the selected strings. Order is ignored: baseline [a,b] against selected [b,a] returns
        // false.
        for (item in beforeTagList!!) {
            var found = false
            for (item2 in selectTagList) {
                if (item.content!! == item2) {
                    found = true
                }
            }
            if (!found) {
                return true
            }
        }
        return false
    }

    //返回按钮事件
    fun goBack() {
        // Unsaved changes bring up a dialog that touching outside does not dismiss. Only the
        // negative exit button has a listener that finishes the screen.
        if (checkChange()) {
            NormalDialog.Builder(this)
                    .isCancelableOnTouchOutside(false)
                    .message("编辑的标签未提交保存，您确定要退出吗？")
                    .negativeText("退出")
                    .negativeListener {
                        finish()
                    }.positiveText("继续").create().show()
        } else {
            finish()
        }
    }

    // Empty overrides, so these base class hooks do nothing on this screen.
    override fun hideDialog() {}

    override fun showDialog() {}
}
