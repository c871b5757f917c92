/*
 * Shows the signed-in user's own profile page: avatar, blurred header background, nickname,
 * verification progress, social counts and profile completeness, with tap targets that open
 * related screens. initView wires the click handlers and registers the fragment with BaseSdk as a
 * CommonListener. onResume asks UserInfoManager to refresh the user, and the page is redrawn only
 * when the loadUserSuccess callback runs refreshUserView. Displayed data is read from the
 * UserInfoManager singleton at redraw time, not kept in fields. The listener is removed in
 * onDestroyView and again in onDestroy.
 */
package com.fenvolin.feelike.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mimeren.basemodule.BaseSdk
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.listener.CommonListener
import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.widget.CornerImageView
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.setting.SettingActivity
import com.fenvolin.feelike.user.activity.BaseInfoActivity
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.user.activity.LiveVerifyActivity
import com.fenvolin.feelike.user.activity.MyFansFollowListActivity
import com.fenvolin.feelike.user.activity.MyFriendListActivity
import com.fenvolin.feelike.user.activity.MyGuestListActivity
import com.fenvolin.feelike.user.activity.MyInviteActivity
import com.fenvolin.feelike.user.activity.MyPhotoActivity2
import com.fenvolin.feelike.user.activity.MyPublishActivity
import com.fenvolin.feelike.user.activity.MyQuestionActivity
import com.fenvolin.feelike.user.activity.MyTagActivity
import com.fenvolin.feelike.user.activity.PreferenceFilterActivity
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Every handler and the redraw find views through requireView, which throws IllegalStateException
 * when the fragment has no view, so this code only works between view creation and onDestroyView.
 */
class MineFragment : BaseFragment(), CommonListener {
    override fun initView(view: View?) {
        requireView().findViewById<TextView>(R.id.tvBaseInfo).setOnClickListener {
            // Most handlers check context first because a click can arrive while the fragment is
            // detached; the !! right after the check relies on context not changing inside the
            // same handler.
            if (context != null) {
                BaseInfoActivity.startAction(context!!)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llIdentify).setOnClickListener {
            if (context != null) {
                if (UserInfoManager.getInstance().userInfo != null) {
                    // Picks the verification screen from identifyStep. Steps 1 and 2 both open
                    // IdCardVerifyActivity and step 3 opens LiveVerifyActivity. Any other value,
                    // or a null userInfo, makes the tap do nothing. For example, identifyStep() ==
                    // 3 fails the first check and starts LiveVerifyActivity.
                    if (UserInfoManager.getInstance().userInfo.identifyStep() == 2) {
                        if (context != null) {
                            IdCardVerifyActivity.startAction(context!!)
                        }
                    } else if (UserInfoManager.getInstance().userInfo.identifyStep() == 3) {
                        if (context != null) {
                            LiveVerifyActivity.startAction(context!!)
                        }
                    } else if (UserInfoManager.getInstance().userInfo.identifyStep() == 1) {
                        if (context != null) {
                            IdCardVerifyActivity.startAction(context!!)
                        }
                    }
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llSetting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.llFriend).setOnClickListener {
            startActivity(Intent(context, MyFriendListActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.llFollow).setOnClickListener {
            if (context != null) {
                // The follow and fans entries open the same list screen and differ only in the
                // second argument: 0 here, 1 for fans.
                MyFansFollowListActivity.startThis(context!!, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llFans).setOnClickListener {
            if (context != null) {
                MyFansFollowListActivity.startThis(context!!, 1)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llGuest).setOnClickListener {
            if (context != null) {
                MyGuestListActivity.startThis(context!!, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llMyQuestion).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, MyQuestionActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llTag).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, MyTagActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llPhoto).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, MyPhotoActivity2::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llMyinvite).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, MyInviteActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llFilter).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, PreferenceFilterActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llMyPublish).setOnClickListener {
            if (context != null) {
                startActivity(Intent(context, MyPublishActivity::class.java))
            }
        }

        requireView().findViewById<CornerImageView>(R.id.ivUserAvatar).setOnClickListener {
            if (context != null) {
                // The avatar opens the user's own home page using the _id from myInfo, which is
                // asserted non-null with !! at tap time.
                val userinfo = UserInfoManager.getInstance().myInfo!!

                UserHomeActivity.startAction(context!!, userinfo._id)
            }
        }
        // Registers for CommonListener callbacks such as loadUserSuccess. It is paired with
        // removeCommonListener in onDestroyView, so it must stay balanced with that call.
        BaseSdk.addCommonListener(this)
    }

    override fun onDestroyView() {
        BaseSdk.removeCommonListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from any screen opened here requests fresh user data;
        // the page itself changes only when loadUserSuccess fires.
        UserInfoManager.getInstance().refreshUser()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    /**
     * The API 23 requirement comes from refreshUserView setting ImageView.foreground, and it
     * carries through to this callback.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun loadUserSuccess() {
        refreshUserView()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun refreshUserView() {
        // Reads myInfo once for the header, but the verification checks below query myInfo again
        // from the singleton.
        val user = UserInfoManager.getInstance().myInfo
        // Default boy/girl avatars get the default background instead of a blurred one
        if (!TextUtils.isEmpty(user.head_url) && !(user.head_url.endsWith("/boy.png") || user.head_url.endsWith("/girl.png"))) {
            requireView().findViewById<View>(R.id.lv_my_user_bg).visibility = View.VISIBLE
            // Loads the avatar with a "_400" suffix appended to head_url and runs it through Glide
            // with a centre-crop and a BlurTransformation of radius 25 and sampling 30 before
            // placing it in ivBg.
            Glide.with(this@MineFragment)
                .asBitmap()
                .load(user.head_url + "_400")
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 30)))
                .into(requireView().findViewById<ImageView>(R.id.ivBg))
        } else {
            requireView().findViewById<ImageView>(R.id.ivBg).setImageResource(R.mipmap.bg_user_default)
            // Clearing the foreground keeps the default background free of any overlay left on
            // ivBg, for example from the layout.
            requireView().findViewById<ImageView>(R.id.ivBg).foreground = null
            requireView().findViewById<View>(R.id.lv_my_user_bg).visibility = View.GONE
        }


        // Only sex == 2 gets the female default avatar resource. Any other value, including 0 or
        // 1, gets the male one. Both branches request head_url with a "_100" suffix.
        if (user.sex == 2) {
            ImageLoaderUtil.with().loadImage(context, requireView().findViewById<CornerImageView>(R.id.ivUserAvatar), user.head_url + "_100",
                0, R.mipmap.image_avater_default_female)

        } else {
            ImageLoaderUtil.with().loadImage(context, requireView().findViewById<CornerImageView>(R.id.ivUserAvatar), user.head_url + "_100",
                0, R.mipmap.image_avater_default_male)

        }

        requireView().findViewById<TextView>(R.id.tvName).text = user.nick_name

        // These three badge rows are hidden on every redraw, and no branch below shows them again.
        requireView().findViewById<LinearLayout>(R.id.llUserVerify).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llEducationVerify).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llPhotoVerify).visibility = View.GONE
        // The auth icon shows ic_auth only when both the ID card and the education checks have
        // passed; otherwise it shows ic_no_auth. In every branch ivStep and tvInvide end up GONE
        // and tvFinishTips VISIBLE. Only the tip text and the ivStep background differ.
        if (UserInfoManager.getInstance().myInfo.isIdCardIndetify() && UserInfoManager.getInstance().myInfo.isEducationIdentify()) {

            requireView().findViewById<ImageView>(R.id.iv_auth).setBackgroundResource(R.mipmap.ic_auth)

            // With ID and education both verified, the live states are tested in this order: done,
            // in progress, failed, and otherwise not started. The first one that matches sets the
            // tip text.
            if (UserInfoManager.getInstance().myInfo.isLiveIdentify()) {
                requireView().findViewById<ImageView>(R.id.ivStep).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvFinishTips).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvInvide).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("邀好友，领红包")
            } else {
                // The in-progress, failed and not-started live states each set ivStep to
                // ic_my_auth_life, even though ivStep is hidden.
                if (UserInfoManager.getInstance().myInfo.isLiveIdentify_ing()) {
                    requireView().findViewById<ImageView>(R.id.ivStep).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvFinishTips).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvInvide).visibility = View.GONE

                    requireView().findViewById<ImageView>(R.id.ivStep).setBackgroundResource(R.mipmap.ic_my_auth_life)
                    requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("封面照审核中")
                } else {
                    if (UserInfoManager.getInstance().myInfo.isLiveIdentify_failed()) {
                        requireView().findViewById<ImageView>(R.id.ivStep).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvFinishTips).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvInvide).visibility = View.GONE

                        requireView().findViewById<ImageView>(R.id.ivStep).setBackgroundResource(R.mipmap.ic_my_auth_life)
                        requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("封面照审核未通过")


                    } else {
                        requireView().findViewById<ImageView>(R.id.ivStep).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvFinishTips).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvInvide).visibility = View.GONE

                        requireView().findViewById<ImageView>(R.id.ivStep).setBackgroundResource(R.mipmap.ic_my_auth_life)
                        requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("上传封面照即可上首页被推荐")

                    }
                }

            }
        } else {
            // This branch is taken when either the ID card check or the education check has not
            // passed. The tip text then depends only on the education state, with in-progress
            // checked before failed.
            requireView().findViewById<ImageView>(R.id.iv_auth).setBackgroundResource(R.mipmap.ic_no_auth)

            requireView().findViewById<ImageView>(R.id.ivStep).setBackgroundResource(R.mipmap.ic_my_auth)

            requireView().findViewById<ImageView>(R.id.ivStep).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvFinishTips).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInvide).visibility = View.GONE

            if (UserInfoManager.getInstance().myInfo.isEducationIdentify_ing()) {
                requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("身份和学历认证审核中")
            } else if (UserInfoManager.getInstance().myInfo.isEducationIdentify_failed()) {
                requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("身份和学历认证审核未通过")
            } else {
                requireView().findViewById<TextView>(R.id.tvFinishTips).text = SpannableString("完成身份和学历认证即可开始交友")
            }

        }

        // Counts come from UserInfoManager fields, not from myInfo. The fans label shows
        // my_follow_count, while the follow label shows follow_count.
        requireView().findViewById<TextView>(R.id.tvFriendCount).text = (UserInfoManager.getInstance().friend_count).toString()
        requireView().findViewById<TextView>(R.id.tvFollowCount).text = (UserInfoManager.getInstance().follow_count).toString()
        requireView().findViewById<TextView>(R.id.tvFansCount).text = (UserInfoManager.getInstance().my_follow_count).toString()
        requireView().findViewById<TextView>(R.id.tvGuestCount).text = (UserInfoManager.getInstance().visit_count).toString()
        // Builds the completeness label by concatenation; a percent of 80 renders as the prefix
        // followed by "80%".
        requireView().findViewById<TextView>(R.id.tvFinishPresent).text = "资料完成度 " + UserInfoManager.getInstance().percent + "%"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener a second time after onDestroyView's removal, so BaseSdk receives
        // two removal calls for one registration.
        BaseSdk.removeCommonListener(this)
    }

    override fun getLayoutId(): Int {
        // Every view id looked up in this fragment is expected in this layout; a missing id makes
        // findViewById return null and the chained call fail.
        return R.layout.fragment_mine
    }

    /**
     * The network, dialog and login-invalid callbacks do nothing here; this screen reacts only to
     * loadUserSuccess.
     */
    override fun networkAvailable() {
    }

    override fun networkLost() {
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun loginInvalid(message: String?) {
    }

}
