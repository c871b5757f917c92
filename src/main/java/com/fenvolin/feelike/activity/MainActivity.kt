package com.fenvolin.feelike.activity

import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.manager.MActivityManager
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.SystemUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.base.FeeLikeApp
import com.fenvolin.feelike.been.AppUpdateBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.ui.CircleFragment
import com.fenvolin.feelike.fragment.FindFragment
import com.fenvolin.feelike.fragment.MineFragment
import com.fenvolin.feelike.manager.LocationManager
import com.fenvolin.feelike.message.ImMessageManager
import com.fenvolin.feelike.message.MessageFragment
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.utils.AppMarketUtils
import com.fenvolin.feelike.utils.BadgeUtil
import com.fenvolin.feelike.widget.NumShowView
import com.fenvolin.feelike.widget.tab.SingleTabWidget
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.permission.AndPermission

class MainActivity : BaseActivity(), DialogInterface.OnKeyListener {
    companion object{
        const val TAB_FIND = 0
        const val TAB_MSG = 1
        const val TAB_COMMUNITY = 2
        const val TAB_MINE = 3
    }
    private var currentIndex = -1
    internal lateinit var tabWidget: SingleTabWidget
    private var lastProcessTime = 0L

    private var force=false

    private var initUpdate = false
    //未读消息视图
    private var nsv: NumShowView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            initTabLayout()
        }
        checkUpdate()
    }

    override fun initData() {
        val manager=ImMessageManager.getInstance()
        manager.login(UserInfoManager.getInstance().accId,UserInfoManager.getInstance().accToken)
        //动态申请定位权限
        AndPermission.with(this).runtime()
            .permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                LocationManager.getInstance().startGetLocation()
            }
            .start()
    }


    override fun onStart() {
        super.onStart()
    }

    private fun initTabLayout() {
        tabWidget = findViewById(R.id.tabWidget)
        tabWidget.setLayout(R.layout.item_home_tab)
        tabWidget.addTab(R.drawable.home_tab_find, R.string.find, TAB_FIND, R.color.color_home_tab)
        tabWidget.addTab(R.drawable.home_tab_message, R.string.message, TAB_MSG, R.color.color_home_tab)
        tabWidget.addTab(R.drawable.home_tab_community, R.string.community, TAB_COMMUNITY, R.color.color_home_tab)
        tabWidget.addTab(R.drawable.home_tab_mine, R.string.mine, TAB_MINE, R.color.color_home_tab)
        tabWidget.setOnTabChangedListener(object : SingleTabWidget.OnTabChangedListener{
            override fun onTabChanged(index: Int) {
                switchToFragment(index)
                // Tabs before TAB_MINE use one status bar style, and TAB_MINE uses the other.
                if (index<TAB_MINE){
                    resetStatusBar(false)
                }else{
                    resetStatusBar(true)
                }
            }
        })
        tabWidget.setCurrentTab(TAB_FIND)
    }

    /**
     * 切换Fragment
     * @param index
     */
    private fun switchToFragment(index: Int) {
        // The previous tab's fragment is hidden rather than removed when it is still added, so its
        // views and state survive a switch back. One that is no longer added is removed instead.
        val ft = supportFragmentManager.beginTransaction()
        // -1 means no tab has been shown yet, so there is nothing to hide.
        if (currentIndex != -1) {
            val previousFragment = supportFragmentManager.findFragmentByTag("fragment" + currentIndex)
            if (previousFragment != null) {
                if (previousFragment.isAdded) {
                    ft.hide(previousFragment)
                } else {
                    ft.remove(previousFragment)
                }
            }
        }
        // Fragments are found by the tag "fragment<index>", so a tab that was already built is
        // reused instead of being created again.
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag("fragment$index")
        if (fragment == null) {
            fragment = createNewFragment(index)
        }
        if (fragment != null) {
            ft.setTransition(FragmentTransaction.TRANSIT_NONE)
            if (fragment.isAdded) {
                ft.show(fragment)
            } else {
                // The tag is checked again before adding so that two fragments never share the
                // same tag in the container.
                if (supportFragmentManager.findFragmentByTag("fragment$index") == null) {
                    ft.add(R.id.layoutContent, fragment, "fragment$index")
                }
            }
        }
        // The transaction still commits if the activity state is already saved, but that change
        // can be lost when the state is restored.
        ft.commitAllowingStateLoss()
        // The next switch uses this value to find the fragment it must hide.
        currentIndex = index
        if (index ==TAB_MSG){
            tabWidget.updateShowNum(TAB_MSG,ImMessageManager.getInstance().allUnreadMessage)
        }
    }

    /**
     * Any index other than 0, 1 or 2 falls back to MineFragment.
     */
    private fun createNewFragment(index: Int): Fragment {
        return when (index) {
            TAB_FIND -> FindFragment()
            TAB_MSG -> MessageFragment()
            TAB_COMMUNITY -> CircleFragment()
            else -> MineFragment()
        }
    }
    // 按渠道打开对应的应用商店：
    // 腾讯应用宝：com.tencent.android.qqdownloader
    // 小米应用商店：com.xiaomi.market
    // 华为应用市场：com.huawei.appmarket
    // oppo应用市场：com.oppo.market
    // vivo应用市场：com.bbk.appstore
    internal fun goAppStore(download_url:String){
        val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        val msg = appInfo.metaData.getString("TD_CHANNEL_ID")
        // A null channel makes every equals check false, so it falls through to the default call
        // with an empty store package, the same as "official_website".
        if (msg.equals("official_website")){
            AppMarketUtils.gotoMarket(this, "", download_url)
            return
        }
        if (msg.equals("yingyongbao")){
            AppMarketUtils.gotoMarket(this, "com.tencent.android.qqdownloader", download_url)
            return
        }
        if (msg.equals("xiaomi")){
            AppMarketUtils.gotoMarket(this, "com.xiaomi.market", download_url)
            return
        }
        if (msg.equals("huawei")){
            AppMarketUtils.gotoMarket(this, "com.huawei.appmarket", download_url)
            return
        }
        if (msg.equals("oppo")){
            AppMarketUtils.gotoMarket(this, "com.oppo.market", download_url)
            return
        }
        if (msg.equals("vivo")){
            AppMarketUtils.gotoMarket(this, "com.bbk.appstore", download_url)
            return
        }
        AppMarketUtils.gotoMarket(this, "", download_url)
    }
    private fun checkUpdate(){
        val service = RetrofitManger.getInstance().getService(AppDataService::class.java)
        service.checkAppUpdate(SystemUtil.getVersion(this))
            .dispatchDefault().autoProcess()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : ApiObservable<BaseResult<AppUpdateBean>>() {
                override fun onResult(t: BaseResult<AppUpdateBean>) {
                    showUpdateDialog(t.data)
                }
            })
    }

    private fun showUpdateDialog(data:AppUpdateBean?) {
        data?:return
        // The force flag is stored even when no dialog is shown, because onResume uses it to
        // decide whether to check again.
        force=data.force==1
        // The dialog appears only when the installed version compares lower than the server
        // version.
        if (SystemUtil.compareVersion(SystemUtil.getVersion(this),data.version)<0){
            var dialog=NormalDialog.Builder(this)
                .setTagRes(R.mipmap.dialog_tag_new)
                .setType(2)
                .title("发现新版本")
                .titleGravity(Gravity.LEFT)
                .message(data.change_log)
                .positiveText("立即更新")
                .singlePositiveButton(this.force)
                .isCancelableOnTouchOutside(false)
                .positiveListener(View.OnClickListener {
                    goAppStore(data.download_url)
                })
                .negativeText("残忍拒绝").create()
            // Only a forced update blocks the back key. Its dialog also has a single positive
            // button.
            if(data.force==1){
                dialog.setOnKeyListener(this)
            }
            dialog.show()
        }
    }

    override fun hideDialog() {

    }

    override fun showDialog() {
    }

    override fun networkAvailable() {
        super.networkAvailable()
        val manager=ImMessageManager.getInstance()
        // When the network comes back, login is retried only if the IM session is not logged in.
        if (!manager.isLogin){
            manager.login(UserInfoManager.getInstance().accId,UserInfoManager.getInstance().accToken)
        }

    }

    override fun loginInvalid(message: String?) {
        super.loginInvalid(message)
        // Invalid-login callbacks within 5000 ms of the last handled one are ignored. For example,
        // a second callback 3 s later does nothing.
        if (System.currentTimeMillis()-lastProcessTime>5000) {
            lastProcessTime = System.currentTimeMillis()
            startToActivity(LoginActivity::class.java)
            // Every activity except LoginActivity is closed, then this one finishes too.
            MActivityManager.getActivityManager().removeAllIgnore(LoginActivity::class.java)
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        ImMessageManager.getInstance().refreshTime()
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(object : Observer<List<IMMessage>> {
            override fun onEvent(list: List<IMMessage>?) {
                BadgeUtil.applyBadgeCount(FeeLikeApp.mContext,ImMessageManager.getInstance().allUnreadMessage)
                // The badge is set from the callback thread, but the tab view is only touched on
                // the UI thread.
                runOnUiThread {
                    tabWidget.updateShowNum(TAB_MSG, ImMessageManager.getInstance().allUnreadMessage)
                }
            }
        },true )
        tabWidget.updateShowNum(TAB_MSG, ImMessageManager.getInstance().allUnreadMessage)
        // A zero unread count is read once more after 1000 ms, and the tab is updated with
        // whatever value it has then.
        if(ImMessageManager.getInstance().allUnreadMessage<=0) {
            Handler().postDelayed({
                runOnUiThread {
                    tabWidget.updateShowNum(TAB_MSG, ImMessageManager.getInstance().allUnreadMessage)
                }
            }, 1000)
        }
        // The first resume skips the check because initView has already run one. Later resumes
        // check again only when the last response was forced.
        if (!initUpdate) {
            initUpdate = true
        }else if (force){
            checkUpdate()
        }
    }

    // 强制更新弹窗屏蔽返回键
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key. Every other key passes through.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

}
