/*
 * Shows the signed-in user's own cover card. initView sets the back button and title, then
 * requests this user's profile. The response decides whether the RecommendUserCard or the
 * empty-state layout is visible. Each run of initView makes a new request, and the views change
 * only when it returns.
 */
package com.fenvolin.feelike.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.widget.RecommendUserCard
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class MyCoverActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_cover
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvBarTitle).text = "我的封面"
        loadUserInfo()
    }

    override fun initData() {
    }
    /**
     * Takes the current user's id from UserInfoManager and fetches that profile through
     * getOtherUserInfo. The AutoDispose wrapper ties the subscription to this activity's
     * lifecycle, so a response that arrives after the screen is gone does not reach the views.
     */
    fun loadUserInfo(){
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .run {getOtherUserInfo(UserInfoManager.getInstance().myInfo._id)}.dispatchDefault().autoProcess().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<UserInfoDetailBean>>(){
                override fun onResult(item: BaseResult<UserInfoDetailBean>) {
                    findViewById<RecommendUserCard>(R.id.userCord).setUserName(item.data.nick_name)
                    findViewById<RecommendUserCard>(R.id.userCord).setInfo(item.data)
                    // The card is filled before this check, so it already holds data when it is
                    // shown. When isLiveIdentify is false the card is hidden and rlEmpty takes its
                    // place, so exactly one of the two is visible.
                    if(item.data.isLiveIdentify){
                        findViewById<RecommendUserCard>(R.id.userCord).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
                    }else{
                        findViewById<RecommendUserCard>(R.id.userCord).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
                    }
                }
            })
    }

    companion object{
        /**
         * Opens the screen with no extras; the activity gets the user id it needs from
         * UserInfoManager.
         */
        fun startAction(context: Context){
            val intent = Intent(context,MyCoverActivity::class.java)
            context.startActivity(intent)
        }
    }

}
