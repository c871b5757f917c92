/*
 * Shows the user's invite reward figures and the list of invited users, and offers rules, sharing
 * and exchange actions. initData makes a single request, and its onResult fills the views and
 * stores rules and shareUrl in fields. The rules button and the share paths read those fields
 * later, so until the response arrives with data, rules is null and shareUrl is null. The share
 * dialog is created lazily and calls back into this activity through the OnShareClickListener
 * methods. Those methods lead either to onShareInvite, which sends a WeChat webpage message, or to
 * saveToPhoto, which checks a permission before opening MyInvitePicActivity.
 */
package com.fenvolin.feelike.user.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.TecentManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.InviteShareDialog
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.bean.MyInviteInfoResult
import com.fenvolin.feelike.user.viewbinder.MyInviteUserListAdapter
import com.fenvolin.feelike.utils.ImageUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_my_invite.*

class MyInviteActivity:BaseActivity(),InviteShareDialog.OnShareClickListener {

    // Assigned in initView, and onResult calls setData on it, so initView has to run before the
    // invite info response is handled.
    private lateinit var adapter: MyInviteUserListAdapter
    // Created on the first onShare call and reused afterwards, so the listener is registered only
    // once.
    private var shareDialog: InviteShareDialog?=null

    // Both fields are filled only from a non-null response in getMyInviteInfo and stay null before
    // that.
    private var shareUrl:String?= null
    private var rules:String?=null

    override fun getLayoutId(): Int {
       return R.layout.activity_my_invite
    }

    override fun showDialog() {

    }

    override fun hideDialog() {
    }

    override fun initView(savedInstanceState: Bundle?) {
            ivBack.setOnClickListener { finish() }
            tvBarTitle.setText("邀请好友")
            tvBarRightText.setText("活动规则")
            tvBarRightText.visibility = View.VISIBLE
            adapter = MyInviteUserListAdapter(this)
            recyclerView.layoutManager= LinearLayoutManager(this)
            recyclerView.adapter = adapter
            tvBarRightText.setOnClickListener {
                // While rules is still null, tapping the rules text does nothing.
                rules?.let {
                    NormalDialog.Builder(this).title("活动规则").setType(3)
                        .isCancelableOnTouchOutside(false)
                        .message(it).singlePositiveButton(true)
                        .positiveText("我知道了")
                        .positiveListener(View.OnClickListener {
                        }).create().show()
                }
            }
            btnInite.setOnThrottleClickListener(View.OnClickListener { onShare() })
            btnExchange.setOnThrottleClickListener(View.OnClickListener { toExchange() })
    }

    fun onShare(){
        // Builds the dialog the first time only, and later calls show the same instance under the
        // "InviteUserShare" tag.
        if(shareDialog == null){
            shareDialog = InviteShareDialog()
            shareDialog!!.setOnShareClickListener(this)
        }
        shareDialog!!.show(supportFragmentManager,"InviteUserShare")
    }

    override fun initData() {
        getMyInviteInfo()
    }

    fun getMyInviteInfo(){
        // The subscription is bound through AutoDispose to this activity's lifecycle, so it is
        // disposed at the matching end event and onResult does not touch the views after that.
        RetrofitManger.getInstance().getService(AppDataService::class.java).getMyInviteInfo().dispatchDefault().autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :ApiObservable<BaseResult<MyInviteInfoResult>>(){
                override fun onResult(t: BaseResult<MyInviteInfoResult>) {
                    var data = t.data
                    // A response without data leaves every view and field as it was.
                    if(data!=null){
                        rules = data.rules
                        // The amount is shown with a unit suffix, for example a per_paid of 5
                        // displays "5元" here and "5" in the second view.
                        tv_per_money.setText(data.per_paid.toString()+"元")
                        tv_invite_money_2.setText(data.per_paid.toString())
                        tv_invite_num.setText(data.invite_count.toString()+"人")
                        tv_limit_invite.setText("(限邀请${data.limit_invite_count}人)")
                        shareUrl = data.invite_url
                        adapter.setData(data.invite_datas)
                        // An empty invite list hides the RecyclerView and shows the ll_empty
                        // placeholder instead.
                        if(data.invite_datas.size>0){
                            recyclerView.visibility = View.VISIBLE
                            ll_empty.visibility = View.GONE
                        }else{
                            recyclerView.visibility = View.GONE
                            ll_empty.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    fun onShareInvite(type:String,scene:Int){
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = "真实靠谱的恋爱交友App"
        msg.description = "身份学历双重认证，交大、复旦、同济毕业生开发"
        // The thumbnail is the launcher icon scaled to 120 by 150 pixels, then converted to bytes
        // for the message.
        val thumbBmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val bitmap = Bitmap.createScaledBitmap(thumbBmp, 120, 150, true)
        msg.thumbData = ImageUtil.bmpToByteArray(bitmap, true)
        val req = SendMessageToWX.Req()
        req.message = msg
        // The transaction is the type tag followed by the current time in milliseconds, for
        // example "toFrined" plus the millisecond count, so separate sends get different ids.
        req.transaction = type+System.currentTimeMillis()
        req.scene = scene
        var result = TecentManager.getManager().weChat.sendReq(req)
        // When sendReq returns false, the user sees a warning toast and nothing else happens.
        if(!result){
            ToastUtils.showToast("分享失败，请重试", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
        }
    }

    override fun shareToFriend() {
        // WXSceneSession sends the link to a single WeChat chat.
        onShareInvite("toFrined",SendMessageToWX.Req.WXSceneSession)
    }

    override fun shareToCircle() {
       // WXSceneTimeline posts the link to the WeChat Moments feed.
       onShareInvite("toCycle",SendMessageToWX.Req.WXSceneTimeline)
    }

    override fun saveToPhoto() {
        // If write permission is already held, the picture screen opens directly. Otherwise a
        // runtime request runs: granting it opens the screen, and denying it shows a toast.
        if(!AndPermission.hasPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))){
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted {
                    goSavePhoto()
                }.onDenied {
                    ToastUtils.showToast("没有写权限，保存失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                }.start()
        }else{
            goSavePhoto()
        }
    }

    fun goSavePhoto(){
        var intent = Intent(this,MyInvitePicActivity::class.java)
        // shareUrl is passed as it stands, so it is null if the invite info has not loaded yet.
        intent.putExtra("shareUrl",shareUrl)
        startActivity(intent)
    }

    fun toExchange(){
        // Opens the exchange log screen with no extras.
        startActivity(Intent(this,MyInviteExchangeLogActivity::class.java))
    }
}
