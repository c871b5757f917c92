/*
 * Shows one friend request in detail and lets the user reject, accept, block or report its sender.
 * initData reads the "uid" launch extra as the request id and fetches it with applyDetail. setData
 * then fills the avatar, the info line, the message and three question views, and stores the
 * sender's id in userId. Processing, blocking, reporting and the avatar tap all read userId, so
 * they target the sender only after the detail has loaded. When the screen is opened through
 * startThisFromAnswer, it changes the title, hides the action buttons and the more icon, and sends
 * that flag with the detail request.
 */
package com.fenvolin.feelike.user.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.CornerImageView
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.setting.FeeBackActivity
import com.fenvolin.feelike.user.bean.ApplyDetailBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.widget.QuestionAnserView
import com.fenvolin.feelike.widget.dialog.ActionSheetDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * 好友申请处理详情
 */
class FriendApplyProcessActivity : BaseActivity() {
    /**
     * Request id taken from the "uid" extra. At 0 no detail is requested.
     */
    private var applyId = 0
    /**
     * Sender's id, set only from the loaded detail. While it is 0, process ignores taps and the
     * avatar and report actions receive 0.
     */
    private var userId = 0
    /**
     * 1 when launched by startThisFromAnswer, otherwise 0. It is sent with the id to applyDetail.
     */
    private var is_from_answer = 0

    companion object {
        /**
         * The id passed here is stored as applyId, not userId.
         */
        fun startThis(context: Context, userId: Int) {
            val intent = Intent(context, FriendApplyProcessActivity::class.java)
            intent.putExtra("uid", userId)
            context.startActivity(intent)
        }
        /**
         * Same launch with is_from_answer set to 1, which hides the buttons and the more icon in
         * initData.
         */
        fun startThisFromAnswer(context: Context, userId: Int) {
            val intent = Intent(context, FriendApplyProcessActivity::class.java)
            intent.putExtra("uid", userId)
            intent.putExtra("is_from_answer", 1)
            context.startActivity(intent)
        }
    }

    override fun isGrey(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.rl_title)
            .setBackgroundColor(getColor(R.color.color_bg_f9))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "好友申请详情"
        // Type codes sent to processUserApply: 3 rejects and 4 accepts. The more menu sends 5 to
        // block.
        findViewById<ThrottleButton>(R.id.btnReject).setOnThrottleClickListener { process(3) }
        findViewById<ThrottleButton>(R.id.btnAccept).setOnThrottleClickListener { process(4) }
        findViewById<ImageView>(R.id.ivBarRight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBarRight).setImageResource(R.mipmap.icon_more)
        findViewById<ImageView>(R.id.ivBarRight).setOnClickListener { showMoreDialog() }
        // userId is read at tap time, so a tap before the detail loads opens the home of user 0.
        findViewById<CornerImageView>(R.id.ivUserAvatar).setOnClickListener { UserHomeActivity.startAction(this, userId) }
    }

    override fun initData() {
        applyId = intent.getIntExtra("uid", 0)
        is_from_answer = intent.getIntExtra("is_from_answer", 0)
        // When the flag is positive, the title is replaced and the buttons and more icon are
        // hidden.
        if(is_from_answer > 0){
            findViewById<TextView>(R.id.tvBarTitle).text = "答题加好友"
            findViewById<LinearLayout>(R.id.btns).visibility = View.GONE
            findViewById<ImageView>(R.id.ivBarRight).visibility = View.GONE
        }
        getApplyDetail()
    }

    override fun showDialog() {

    }

    override fun hideDialog() {
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_friend_apply_process
    }

    private fun getApplyDetail() {
        // A zero or negative id sends no request, so the screen stays empty.
        if (applyId > 0) {
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .applyDetail(applyId,is_from_answer)
                .dispatchDefault()
                .autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<ApplyDetailBean>>() {
                    override fun onResult(t: BaseResult<ApplyDetailBean>) {
                        // data may be null, in which case setData changes nothing.
                        val data = t.data
                        setData(data)
                    }
                })
        }
    }

    @SuppressLint("NewApi")
    private fun setData(detailBean: ApplyDetailBean?) {
        detailBean?.let {
            val fuser = it.fuser
            // Stored so that the buttons, avatar and report item act on this sender.
            userId = fuser._id
            findViewById<CornerImageView>(R.id.ivUserAvatar).setBorderColor(getColor(R.color.a_text_color_primary))
            ImageLoaderUtil.with().loadImage(this,findViewById(R.id.ivUserAvatar),it.fuser.head_url)
            findViewById<TextView>(R.id.tvUserName).text = it.fuser.nick_name
            // Joins only the parts that are present. For example, age 25 with a city and a school
            // gives "25岁 / city / school education". Age 0 with a city gives " / city".
            val data = StringBuilder()
            if (it.fuser.age > 0) {
                data.append(it.fuser.age.toString() + "岁")
            }
            if (TextUtil.isNotEmpty(it.fuser.city)) {
                data.append(" / " + NormalUtil.getShowCity(it.fuser.province,it.fuser.city))
            }
            // School plus education is used when a school exists. Education alone is used only
            // when the school is empty.
            if (TextUtil.isNotEmpty(it.fuser.school)) {
                data.append(" / " + it.fuser.school + " " + it.fuser.education)
            } else if (TextUtil.isNotEmpty(it.fuser.education)) {
                data.append(" / " + it.fuser.education)
            }
            findViewById<TextView>(R.id.tvInfo).text = data.toString()
            findViewById<TextView>(R.id.tvLeaveWord).text = it.living_message

            // Cleared first so that loading again does not stack extra question views.
            findViewById<LinearLayout>(R.id.llQuestion).removeAllViews()
            val view1 = QuestionAnserView.createView(this,1,0,it.question_1_content)
            val view2 = QuestionAnserView.createView(this,2,0,it.question_2_content)
            val view3 = QuestionAnserView.createView(this,3,0,it.question_3_content)
            view1.setAnswer(it.question_1_answer,false)
            view2.setAnswer(it.question_2_answer,false)
            view3.setAnswer(it.question_3_answer,false)
            findViewById<LinearLayout>(R.id.llQuestion).addView(view1,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            findViewById<LinearLayout>(R.id.llQuestion).addView(view2,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            findViewById<LinearLayout>(R.id.llQuestion).addView(view3,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)

            // A friend_status above 2 hides the action buttons.
            if (it.friend_status > 2) {
                findViewById<LinearLayout>(R.id.btns).visibility = View.GONE
            }
        }
    }

    private fun process(type: Int) {
        // Before the detail has loaded, userId is 0 and taps do nothing.
        if (userId <= 0) return
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(userId,type)
            .dispatchDefault()
            .autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :ApiObservable<BaseResult<Any>>(){
                override fun onResult(t: BaseResult<Any>?) {
                    // Shows the toast for the matching type. The screen then closes on every
                    // successful result, whatever the type.
                    when (type) {
                        3 -> ToastUtils.showToast("已拒绝", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        4 -> ToastUtils.showToast("已接受", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        5 -> ToastUtils.showToast("已拉黑", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    }
                    finish()
                }
            })
    }

    private fun showMoreDialog() {
        val dialog = ActionSheetDialog(this)
        // Blocking goes through process with type 5, so it also needs a loaded userId.
        dialog.addSheetItem("拉黑",ActionSheetDialog.SheetItemColor.DARKGRAY,object : ActionSheetDialog.OnSheetItemClickListener{
            override fun onClick(which: Int) {
                process(5)
            }

        })
        dialog.addSheetItem("举报",ActionSheetDialog.SheetItemColor.DARKGRAY,object : ActionSheetDialog.OnSheetItemClickListener{
            override fun onClick(which: Int) {
                // Opens the feedback screen with 1 and the sender's id.
                FeeBackActivity.startAction(this@FriendApplyProcessActivity,1,userId)
            }
        })
        dialog.builder().show()
    }
}
