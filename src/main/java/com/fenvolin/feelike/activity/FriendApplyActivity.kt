/*
 * Screen where the user answers another user's questions and sends them a friend application.
 * initData reads the target id from the intent, fetches that user's detail, then fills llQuestion
 * with one QuestionAnserView per question and fills the header. The submit button runs
 * doApplyToFriend, which checks the target's answer_auth and answer_photo flags against the
 * current user's identification state. If those checks pass, applyToFriend collects the answers
 * and an optional message into an ApplyFriendRequest and posts it. userinfo and userId are the
 * shared state: they are written by initData and the fetch result, and read by the submit path.
 */
package com.fenvolin.feelike.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.view.get

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.ApplyFriendRequest
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.widget.QuestionAnserView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_friend_apply.*

/**
 * 申请好友
 */
class FriendApplyActivity : BaseActivity() {

    // Stays null until getUserQuestion's result arrives; the submit path and setQuestion both read
    // this field.
    private var userinfo: UserInfoDetailBean? = null
    private var mNormalDialog:NormalDialog? = null

    companion object {

        /**
         * Stores the id under "uid", the same key initData reads back; a caller that skips this
         * leaves the id at 0.
         */
        fun startAction(context: Context, userId: Int) {
            val intent = Intent(context, FriendApplyActivity::class.java)
            intent.putExtra("uid", userId)
            context.startActivity(intent)
        }
    }

    override fun isGrey(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_apply
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    // Context.getColor(int) exists only from API 23, which is why this method and setUserData
    // carry this annotation.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView(savedInstanceState: Bundle?) {
        rl_title.setBackgroundColor(getColor(R.color.color_bg_f9))
        tvBarTitle.text = "答题加好友"
        tvBarTitle.visibility = View.VISIBLE

        // The title background and the arrow icon change together with the board's visibility, so
        // each tap flips all three between the open and closed look.
        ivExpend.setOnClickListener {
            if (llMessageBoard.visibility == View.VISIBLE) {
                ll_msg_title.setBackgroundResource(R.drawable.bg_white_circle_corner)
                llMessageBoard.visibility = View.GONE
                ivExpend.setImageResource(R.mipmap.icon_user_home_down)
            } else {
                ll_msg_title.setBackgroundResource(R.drawable.bg_top_white_circle_corner)
                llMessageBoard.visibility = View.VISIBLE
                ivExpend.setImageResource(R.mipmap.icon_user_home_up)
            }
        }

        ivBack.setOnClickListener { finish() }
        btnSubmit.setOnThrottleClickListener {
            doApplyToFriend()
        }
    }

    private fun doApplyToFriend() {
        // Requires userinfo to be set by getUserQuestion first; a tap before that result arrives
        // is ignored. The target's answer_auth gate (identity and education) is checked
        // before its answer_photo gate (cover-photo), so a user who fails both sees only the
        // identity message.
        if (userinfo == null) {
            return
        }
        // Example: with answer_auth 1, education identified and answer_photo 0, the request is
        // sent with no dialog; with answer_auth 1, education not identified but under review, the
        // pending-review dialog appears instead.
        if(userinfo!!.answer_auth==1) {
            if(UserInfoManager.getInstance().myInfo.isEducationIdentify) {
                if(userinfo!!.answer_photo ==1) {
                    if(UserInfoManager.getInstance().myInfo.isLiveIdentify) {
                        applyToFriend()
                    } else {
                        // These dialogs only inform. The positive listener does nothing, and no
                        // request is sent on this branch.
                        NormalDialog.Builder(this)
                                .setType(2)
                                .isCancelableOnTouchOutside(false)
                                .singlePositiveButton(true)
                                .positiveText("知道了")
                                .positiveListener(View.OnClickListener {
                                })
                                .setIcon(R.mipmap.icon_dialog_no_photo, getDp(80), getDp(80))
                                .message("对方暂不接受未进行封面照认证的用户答题。")
                                .create()
                                .show()
                    }
                } else {
                    applyToFriend()
                }
            } else {
                // Separates a review still in progress from a user who never started
                // identification, so each gets a different message.
                if(UserInfoManager.getInstance().myInfo.isEducationIdentify_ing) {
                    NormalDialog.Builder(this)
                            .isCancelableOnTouchOutside(false)
                            .setType(2)
                            .singlePositiveButton(true)
                            .positiveText("知道了")
                            .positiveListener(View.OnClickListener {
                            })
                            .setIcon(R.mipmap.icon_dialog_no_photo, getDp(80), getDp(80))
                            .message("您的身份和学历认证正在审核中，审核通过后即可开始交友。")
                            .create()
                            .show()
                } else {
                    NormalDialog.Builder(this)
                            .setType(2)
                            .isCancelableOnTouchOutside(false)
                            .singlePositiveButton(true)
                            .positiveText("知道了")
                            .positiveListener(View.OnClickListener {
                            })
                            .setIcon(R.mipmap.icon_dialog_no_photo, getDp(80), getDp(80))
                            .message("对方暂不接受未完成身份和学历认证的用户答题。")
                            .create()
                            .show()
                }
            }
        } else {
            // When answer_auth is not 1, only the cover-photo rule applies.
            if(userinfo!!.answer_photo ==1) {
                if(UserInfoManager.getInstance().myInfo.isLiveIdentify) {
                    applyToFriend()
                } else {
                    NormalDialog.Builder(this)
                            .setType(2)
                            .isCancelableOnTouchOutside(false)
                            .singlePositiveButton(true)
                            .positiveText("知道了")
                            .positiveListener(View.OnClickListener {
                            })
                            .setIcon(R.mipmap.icon_dialog_no_photo, getDp(80), getDp(80))
                            .message("对方暂不接受未进行封面照认证的用户答题。")
                            .create()
                            .show()
                }
            } else {
                applyToFriend()
            }
        }
    }

    // Any QuestionAnserView with a null or empty answer stops the whole submit with a warning
    // toast before a request is built and sent. For example, with three questions and the second
    // left blank, nothing is sent.
    private fun applyToFriend() {
        val reqeust = ApplyFriendRequest()
        // With no question views, the request carries only the user id and the optional message.
        if (llQuestion.childCount > 0) {
            for (i in 0 until llQuestion.childCount) {
                if (llQuestion[i] is QuestionAnserView) {
                    val anser = (llQuestion[i] as QuestionAnserView).getAnswer()
                    if (anser == null || anser.isEmpty()) {
                        ToastUtils.showToast("请输入问题答案", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                        return
                    }
                    // The child index picks the slot. Since setQuestion adds only
                    // QuestionAnserViews, in question order, index 0 to 2 maps to questions one to
                    // three. A fourth child is still checked for an empty answer but is not added
                    // to the request.
                    if (i == 0) {
                        reqeust.setQuestionOne((llQuestion[i] as QuestionAnserView).questionId, (llQuestion[i] as QuestionAnserView).getAnswer())
                    } else if (i == 1) {
                        reqeust.setQuestionTwo((llQuestion[i] as QuestionAnserView).questionId, (llQuestion[i] as QuestionAnserView).getAnswer())
                    } else if (i == 2) {
                        reqeust.setQuestionThree((llQuestion[i] as QuestionAnserView).questionId, (llQuestion[i] as QuestionAnserView).getAnswer())
                    }
                }
            }
        }
        // Comes from initData, so it is 0 when the intent had no "uid" extra.
        reqeust.userId = userId
        // The message field is set only when the user typed something.
        if (TextUtil.isNotEmpty(edtLeftMessage.text)) {
            reqeust.setLiving_message(edtLeftMessage.text.toString())
        }
        // AutoDispose disposes the subscription when the activity's lifecycle ends, so onResult
        // never runs on a finished screen.
        autoProcess(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .applyToFriend(reqeust).dispatchDefault())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    // On success the user sees a confirmation toast and the screen closes; no
                    // other state is updated here.
                    override fun onResult(t: BaseResult<Any>?) {
                        ToastUtils.showToast("已提交申请", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        finish()
                    }
                })
    }

    // Written once in initData before the fetch starts, then read again when submitting.
    private var userId: Int = 0

    override fun initData() {
        // Defaults to 0 when startAction was not used to open the screen.
        userId = intent.getIntExtra("uid", 0)
        getUserQuestion(userId)
    }

    private fun getUserQuestion(userId: Int) {
        autoProcess(RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .getOtherUserInfo(userId).dispatchDefault())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<UserInfoDetailBean>>() {
                    @RequiresApi(Build.VERSION_CODES.M)
                    override fun onResult(t: BaseResult<UserInfoDetailBean>) {
                        // The field must be assigned first, because setQuestion reads the field
                        // rather than taking a parameter.
                        userinfo = t.data
                        setQuestion()
                        setUserData(userinfo)
                    }
                })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun setUserData(userinfo: UserInfoDetailBean?) {
        if (userinfo == null) {
            return
        }
        ivUserAvatar.setBorderColor(getColor(R.color.a_text_color_primary))

        ImageLoaderUtil.with().loadImage(this, ivUserAvatar, userinfo.head_url)
        // Shows the nickname when present and falls back to the name.
        tvUserName.text = if (TextUtil.isEmpty(userinfo.nick_name)) userinfo.name else userinfo.nick_name
        // Example: age 25, no city, school empty and education 本科 gives "25岁 / 本科". An age of 0 is
        // skipped, so the text then starts with " / ".
        val builder = StringBuilder()
        if (userinfo.age > 0) {
            builder.append("${userinfo.age}岁")
        }
        if (TextUtil.isNotEmpty(userinfo.city)) {
            builder.append(" / " + NormalUtil.getShowCity(userinfo.province, userinfo.city))
        }
        // A school is shown together with the education; the education alone is shown only when
        // there is no school.
        if (TextUtil.isNotEmpty(userinfo.school)) {
            builder.append(" / " + userinfo.school + " " + userinfo.education)
        } else if (TextUtil.isNotEmpty(userinfo.education)) {
            builder.append(" / " + userinfo.education)
        }
        tvInfo.text = builder.toString()

        // A default prompt replaces an empty question description.
        if (TextUtil.isEmpty(userinfo.question_description)) {
            tvQuestionInfo.text = "希望你走心完成答题！"
        } else {
            tvQuestionInfo.text = userinfo.question_description
        }
    }

    private fun setQuestion() {
        // Clearing first keeps a repeated call from stacking duplicate question views.
        llQuestion.removeAllViews()
        if (userinfo != null && userinfo!!.questions != null) {
            for ((i, bean) in userinfo!!.questions!!.withIndex()) {
                // The displayed number is 1-based. The _id passed here is what applyToFriend later
                // reads back as questionId.
                val view = QuestionAnserView.createView(this, i + 1, bean._id, bean.content.toString())
                llQuestion.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
