/*
 * Shows one dynamic with its comments in two pager tabs and a bottom comment bar. The activity is
 * opened either with a full SimpleDynamicBean or with only its id. initData picks the source: a
 * bean is rendered at once and handed to the view model, while an id makes the view model fetch
 * the detail. Beans posted on RxBus then drive the rendering, the empty state, the end of a
 * refresh and a reload of the visible comment list. The reply-target fields are set by
 * replyComment and cleared by onCommentClick, or when the keyboard hides with an empty field; the
 * send button reads them to choose between commenting on the dynamic and replying to a comment.
 */
package com.fenvolin.feelike.circle.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout

import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.FragmentViewPagerAdapter
import com.mimeren.basemodule.ui.tipmenu.PopupMenuListener
import com.mimeren.basemodule.ui.tipmenu.TipMenu
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.CommonValueBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.DynamicDetailViewModel
import com.fenvolin.feelike.circle.DynamicItemView
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.DynamicCommentBean
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.viewbinder.DynamicReportAdapter
import com.fenvolin.feelike.listener.SoftKeyBoardListener
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.DynamicShareDialog
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.widget.dialog.CommentDelDialog
import com.fenvolin.feelike.widget.dialog.CommentMoreDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_dynamic_detail.*

class DynamicDetailActivity : BaseActivity(), OnDynamicClickListener, TextWatcher {
    // Bean currently shown. It is null when the page is opened by id, until an RxBus bean whose
    // _id matches viewModel.dynamicId arrives.
    private var data: SimpleDynamicBean? = null
    private var dynamicId: Int = 0
    // A non-null value makes the next send a reply to this comment instead of a comment on the
    // dynamic.
    private var currentComment: DynamicCommentBean? = null
    // Optional user inside the comment thread being replied to. When the id is null or the name is
    // blank, the hint falls back to the comment's fuser_name.
    private var replyUserId: Int? = null
    private var replyUserName: String? = null

    companion object {
        /**
         * initData reads the "data" extra first and uses the "id" extra only when no bean was
         * passed.
         */
        fun startAction(context: Context, data: SimpleDynamicBean) {
            val intent = Intent(context, DynamicDetailActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }

        fun startAction(context: Context, dynamicId: Int) {
            val intent = Intent(context, DynamicDetailActivity::class.java)
            intent.putExtra("id", dynamicId)
            context.startActivity(intent)
        }
    }

    // fragmentNew sits at pager position 0 and fragmentHot at position 1, matching the page
    // indexes set by the tab click handlers.
    private var fragmentHot: DynamicDetailCommentFragment? = null
    private var fragmentNew: DynamicDetailCommentFragment? = null
    // Declared internal so the click listener classes in this package can call the view model
    // through the activity. It must be assigned in initView before initData uses it.
    internal lateinit var viewModel: DynamicDetailViewModel

    /**
     * 是否需要在当前页面隐藏软键盘.
     */
    override fun isShouldHideKeyboard(v: View?, event: MotionEvent?): Boolean = false

    override fun onItemClick(bean: SimpleDynamicBean) {
    }

    override fun getLayoutId(): Int = R.layout.activity_dynamic_detail

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<DynamicItemView>(R.id.dynamicItemView).setOnDynamicClickListener(this)
        viewModel = ViewModelProvider(this).get(DynamicDetailViewModel::class.java)
        // Tab clicks set the page and the tab selection directly. Swipes are synced separately by
        // onPageSelected.
        tvHost.setOnClickListener {
            viewPager.currentItem = 1
            tvHost.isSelected = true
            tvNewest.isSelected = false
        }
        tvNewest.setOnClickListener {
            viewPager.currentItem = 0
            tvHost.isSelected = false
            tvNewest.isSelected = true
        }
        ivBack.setOnClickListener {
            finish()
        }
        // The toggled selected state is passed as the second argument to both comment calls.
        ivSwitchNoName.setOnClickListener {
            ivSwitchNoName.isSelected = !ivSwitchNoName.isSelected
        }
        tvBarTitle.text = "帖子详情"
        ivSend.setOnClickListener {
            // Empty input only shows an error toast and sends nothing.
            if (edtComment.text.isEmpty()) {
                showErrorToast("无法发布空内容")
            } else {
                // The text is read before setText("") clears it. The reply target is not cleared
                // here; keyBoardHide clears it once the field is empty.
                if (currentComment == null) {
                    viewModel.commentDynamic(edtComment.text.toString(), ivSwitchNoName.isSelected)
                    edtComment.setText("")
                    KeyboardUtil.hideKeyboard(edtComment)
                } else {
                    viewModel.commentComment(edtComment.text.toString(), ivSwitchNoName.isSelected, replyUserId, replyUserName, currentComment)
                    edtComment.setText("")
                    KeyboardUtil.hideKeyboard(edtComment)
                }
            }
        }
        edtComment.addTextChangedListener(this)
        // Only pull-to-refresh is used. It reloads both comment lists and the detail, and the
        // spinner stops when an RxBus bean arrives or loadErroe fires.
        refreshLayoutParent.setEnableLoadMore(false)
        refreshLayoutParent.setOnRefreshListener {
            fragmentHot?.refreshData()
            fragmentNew?.refreshData()
            viewModel.getDynamicDetail()
        }
        KeyboardUtil.attach(this, findViewById<KPSwitchPanelFrameLayout>(R.id.panelComment))
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            // Raises the bottom bar by the keyboard height. For example, an 800 px keyboard sets
            // bottomMargin to 800, and hiding the keyboard resets it to 0.
            override fun keyBoardShow(height: Int) {
                llNoName.visibility = View.VISIBLE
                val params = rlBottom.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = height
                rlBottom.layoutParams = params
            }

            override fun keyBoardHide(height: Int) {
                llNoName.visibility = View.GONE
                val params = rlBottom.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = 0
                rlBottom.layoutParams = params
                // The reply target is kept while a draft exists, so hiding the keyboard mid-reply
                // does not turn the reply into a plain comment.
                if (edtComment.text.isEmpty()) {
                    this@DynamicDetailActivity.currentComment = null
                    this@DynamicDetailActivity.replyUserId = null
                    this@DynamicDetailActivity.replyUserName = null
                    edtComment.hint = "期待你的评论～"
                }
            }
        })
        // The share button is hidden, although its listener is still wired to onShare.
        ivBarRight.visibility = View.GONE
        ivBarRight.setOnClickListener {
            onShare(data!!)
        }
        val menus: MutableList<String> = mutableListOf<String>()
        menus.add("复制")
        val tipMenu = TipMenu(this, 1, 1)
        // The menu has a single entry, so any click copies tvContent's full text to the system
        // clipboard.
        tipMenu.bind(tvContent, menus, object : PopupMenuListener {
            override fun onPopupMenuClick(position: Int) {
                // 获取剪贴板管理器
                val cm: ClipboardManager = baseContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("Label", tvContent.text)
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
            }

        })
        // setOnClickListener makes a view clickable again, so taps on the item are consumed by
        // this no-op listener.
        dynamicItemView.isClickable = false
        dynamicItemView.setOnClickListener {
        }
    }

    // When a bean is given, its _id replaces the "id" extra. With neither extra, dynamicId stays
    // 0. The fragments are created after this so that they receive the final id.
    override fun initData() {
        data = intent.getParcelableExtra<SimpleDynamicBean>("data")
        dynamicId = intent.getIntExtra("id", 0)
        if (data != null) {
            // Content is shown immediately from the passed bean, with expansion turned off.
            filterEmpty(false)
            dynamicItemView.setData(data!!)
            dynamicItemView.setNeedExpand(false)
            viewModel.setDynamicData(data!!)
            dynamicId = data!!._id
        } else {
            // dynamicId is set before the request, so the request and the RxBus filter below use
            // the same id.
            viewModel.dynamicId = dynamicId
            viewModel.getDynamicDetail()
        }
        fragmentHot = DynamicDetailCommentFragment.newInstance(1, dynamicId)
        fragmentNew = DynamicDetailCommentFragment.newInstance(0, dynamicId)
        // The list order must match the tab indexes: position 0 is newest (fragmentNew) and
        // position 1 is hot (fragmentHot).
        viewPager.adapter = FragmentViewPagerAdapter(
                supportFragmentManager, Arrays.asList(fragmentNew, fragmentHot)
        )
        // Keeps both comment pages alive, so refreshData and updateListView reach loaded
        // fragments.
        viewPager.offscreenPageLimit = 2
        viewPager.currentItem = 0
        tvHost.isSelected = false
        tvNewest.isSelected = true
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tvNewest.isSelected = true
                    tvHost.isSelected = false
                } else {
                    tvNewest.isSelected = false
                    tvHost.isSelected = true
                }
            }
        })

        // This receives every SimpleDynamicBean posted on the bus. The _id checks limit data
        // replacement and rendering to this dynamic, but finishRefresh and the list update run for
        // any bean. For example, a bean with _id 42 arriving while viewing 7 leaves data
        // untouched, yet still stops the refresh and reloads the visible list. Errors are ignored,
        // and the subscription ends with the activity lifecycle.
        RxBus.getInstance().toObservable(SimpleDynamicBean::class.java)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer<SimpleDynamicBean> { data ->
                    if (data._id == viewModel.dynamicId) {
                        this.data = data
                    }
                    // The empty bean (_id 0) that this page's own detail request sends for a missing
                    // dynamic hides the content and comment input and shows the empty view.
                    if (data._id == 0 && data === viewModel.getDynamicData()) {
                        filterEmpty(true)
                    } else if (data._id == viewModel.dynamicId) {
                        filterEmpty(false)
                    }
                    refreshLayoutParent.finishRefresh()
                    if (data._id == viewModel.dynamicId) {
                        dynamicItemView.setData(data)
                    }
                    // Only the visible tab's list is reloaded. tvHost being selected means the hot
                    // page at position 1 is showing.
                    if (tvHost.isSelected) {
                        fragmentHot!!.updateListView()
                    } else {
                        fragmentNew!!.updateListView()
                    }
                }, Consumer<Throwable> { })
        // A load error only stops the refresh spinner. The message is not used.
        viewModel.loadErroe.observe(this, { s: String ->
            refreshLayoutParent.finishRefresh()
        })
    }

    fun onShare(bean: SimpleDynamicBean) {
        // The share dialog gets a ShareMoreClickListener holding this activity and the dialog
        // itself.
        val dialog = DynamicShareDialog()
        dialog.setOtherFlag()
        dialog.setDynamicBean(bean)
        dialog.setOnMoreClickListener(ShareMoreClickListener(this, dialog))
        dialog.show(supportFragmentManager, "DynamicShareDialog")
    }

    override fun onMoreClick(bean: SimpleDynamicBean) {
        // The user's own dynamic (fuser_id equals the user's _id) gets the delete dialog. Anyone
        // else's gets the more-actions dialog.
        if (bean.fuser_id == UserInfoManager.getInstance().myInfo._id) {
            CommentDelDialog.Builder(this)
                    .setOnSelectListener(DeleteSelectListener(this, bean)).build().show()
        } else {
            CommentMoreDialog.Builder(this)
                    .setOnSelectListener(MoreSelectListener(this, bean)).build().show()
        }
    }

    fun deleteTreeHole(bean: SimpleDynamicBean) {
        // Deletes by the bean's _id. The shown success path toasts and closes this page.
        RetrofitManger.getInstance().getService(AppDataService::class.java).deleteDynamic(bean._id)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        ToastUtils.showToast("删除成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        finish()
                    }
                })
    }

    override fun onPhotoClick(position: Int, data: List<CommonContentBean>) {
        // Only entries with non-empty content are passed to the image browser.
        val images = arrayListOf<CommonContentBean>()
        for (bean in data) {
            if (TextUtil.isNotEmpty(bean.content)) {
                images.add(bean)
            }
        }
        DynamicImageBrowserActivity.actionStart(this, images, position, false)
    }

    override fun onCommentClick(bean: SimpleDynamicBean) {
        // Clears any reply target, so the next send comments on the dynamic itself.
        this.currentComment = null
        this.replyUserId = null
        this.replyUserName = null
        edtComment.isFocusable = true
        edtComment.requestFocus()
        KeyboardUtil.showKeyboard(edtComment)
        edtComment.hint = "期待你的评论～"
    }

    // Opens the input as a reply. For example, userId 5 with userName "A" gives the hint "回复A："; a
    // null id or a blank name uses commentParent.fuser_name instead.
    fun replyComment(commentParent: DynamicCommentBean, userId: Int?, userName: String?) {
        this.currentComment = commentParent
        this.replyUserId = userId
        this.replyUserName = userName
        edtComment.isFocusable = true
        edtComment.requestFocus()
        KeyboardUtil.showKeyboard(edtComment)
        if (userId != null && TextUtil.isNotEmpty(userName)) {
            edtComment.hint = "回复$userName："
        } else {
            edtComment.hint = "回复${commentParent.fuser_name}："
        }
    }

    fun getReportReasonData(userId: Int, dynamicId: Int?, commentId: Int?) {
        // Report reasons are cached in NormalDataManager. Only when the cache is null or empty is
        // the first page of 20 fetched, stored and then shown.
        if (NormalDataManager.getInstance().reportReasonList == null || NormalDataManager.getInstance().reportReasonList.size <= 0) {
            RetrofitManger.getInstance().getService(AppDataService::class.java).getReportReason(1, 20)
                    .dispatchDefault()
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(object : ApiObservable<BaseResult<CommonListResultBean<CommonValueBean>>>() {
                        override fun onResult(t: BaseResult<CommonListResultBean<CommonValueBean>>) {
                            NormalDataManager.getInstance().reportReasonList = t.data.datas
                            showReportDialog(t.data.datas, userId, dynamicId, commentId)
                        }
                    })
        } else {
            showReportDialog(NormalDataManager.getInstance().reportReasonList, userId, dynamicId, commentId)
        }

    }

    private fun showReportDialog(datas: List<CommonValueBean>?, userId: Int, dynamicId: Int?, commentId: Int?) {
        // A null or empty reason list shows no dialog.
        if (datas != null && datas.size > 0) {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_circle_report, null)
            val dialog = NormalDialog.Builder(this)
                    .contentView(view)
                    .create()
            val adapter = DynamicReportAdapter(this, datas)
            view.findViewById<TextView>(R.id.btnCancel)
                    .setOnClickListener(ReportCancelClickListener(dialog))
            view.findViewById<TextView>(R.id.btnConfirm)
                    .setOnClickListener({
                        // Confirm requires a selected reason. dynamicId or commentId may be null,
                        // and both are passed through unchanged to reportDynamic.
                        if (TextUtil.isEmpty(adapter.selectReason)) {
                            showErrorToast("请选择举报原因")
                        } else {
                            viewModel.reportDynamic(userId, dynamicId, commentId, adapter.selectReason!!)
                            dialog.dismiss()
                        }
                    })
            view.findViewById<RecyclerView>(R.id.recyclerViewReason).layoutManager = LinearLayoutManager(this)
            view.findViewById<RecyclerView>(R.id.recyclerViewReason).adapter = adapter
            dialog.show()
        }

    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume. Returning from IdCardVerifyActivity without
        // isEducationIdentify becoming true shows the dialog again.
        showVirifyDialog()
    }

    private fun showVirifyDialog() {
        if (!UserInfoManager.getInstance().myInfo.isEducationIdentify) {
            // The dialog cannot be closed by touching outside. Only the positive button opens
            // verification.
            NormalDialog.Builder(this)
                    .isCancelableOnTouchOutside(false)
                    .setType(2)
                    .setIcon(R.mipmap.icon_tip_education, getDp(72), getDp(65))
                    .message("为打造真实、安全、优质的交友平台，Feelike要求每位用户完成身份和学历双重认证。")
                    .positiveText("立即认证")
                    .positiveListener(View.OnClickListener { IdCardVerifyActivity.startAction(this) })
                    .negativeText("暂不认证")
                    .create().show()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Shows the send icon only when the field has text.
        if (s == null || s.isEmpty()) {
            ivSend.setBackgroundResource(R.mipmap.icon_comment_n)
        } else {
            ivSend.setBackgroundResource(R.mipmap.icon_comment_send)
        }
        val lines: Int = edtComment.lineCount
        var layoutParams = edtComment.layoutParams
        // Height grows with the line count: 1 line uses a fixed 108 px; 2–4 lines use lines ×
        // 21dp, so 3 lines give 63dp; 5 or more lines use lines × 18dp, so 5 lines give 90dp and 6
        // lines give 108dp.
        if (lines > 1) {
            if (lines < 5) {
                layoutParams.height = lines * DensityUtil.dp2px(21f)
            } else {
                layoutParams.height = lines * DensityUtil.dp2px(18f)
            }
        } else {
            layoutParams.height = 108
        }
        edtComment.layoutParams = layoutParams


    }

    override fun onGoUserDetail(userId: Int) {
        UserHomeActivity.startAction(this, userId)
    }

    override fun onGoPublishUser(bean: SimpleDynamicBean) {
        publishMe(bean)
    }

    fun publishMe(bean: SimpleDynamicBean) {
        // Confirmation step; only the positive button runs doPublishMe.
        NormalDialog.Builder(this)
                .message("您正在申请认识对方,系统会以私信的方式向对方公开您的身份")
                .negativeText("再想想")
                .isCancelableOnTouchOutside(false)
                .negativeListener { }
                .positiveText("确定公开")
                .positiveListener {
                    doPublishMe(bean)
                }
                .create().show()
    }

    fun doPublishMe(bean: SimpleDynamicBean) {
        // Sends the dynamic's _id and its publisher's fuser_id. A success toasts "已公开"; otherwise
        // the server's message is shown with a warning icon.
        RetrofitManger.getInstance().getService(AppDataService::class.java).publishMe(bean._id, bean.fuser_id)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>?) {
                        if (t!!.isSuccess) {
                            ToastUtils.showToast("已公开", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        } else {
                            ToastUtils.showToast(t.message, Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        }
                    }
                })
    }


    // Switches between the empty view and the content, hiding or showing the comment bar and panel
    // together with it.
    fun filterEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            ll_empty.visibility = View.VISIBLE
            refreshLayoutParent.visibility = View.GONE
            rlBottom.visibility = View.GONE
            panelComment.visibility = View.GONE
        } else {
            ll_empty.visibility = View.GONE
            refreshLayoutParent.visibility = View.VISIBLE
            rlBottom.visibility = View.VISIBLE
            panelComment.visibility = View.VISIBLE
        }
    }
}
