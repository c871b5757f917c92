/*
 * Shows the about screen, where initData fills in the version and cache size and initView wires
 * the row clicks. Tapping the version row sends an update check through autoProcess, so a failed
 * status becomes an error before any result is handled. On success, showUpdateDialog compares
 * versions and either toasts or offers to open the app market. Logo taps are stored in mHits as a
 * sliding window of timestamps, and COUNTS taps within DURATION ms open ApiUrlSwitch. The cache
 * row clears the cache and resets its label.
 */
package com.fenvolin.feelike.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.FileUtil
import com.mimeren.basemodule.utils.SystemUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.UrlActivity
import com.fenvolin.feelike.been.AppUpdateBean
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * @Description:    关于我们页面
 *
 */

const val APP_DOWNLAND_URL = "market://details?id=com.fenvolin.feelike"

class AboutActivity : BaseActivity() {

    //在DURATION毫秒内连续点击COUNTS次图标，进入api接口选择页面
    val COUNTS = 5

    val DURATION = 3000

    /**
     * Uptime timestamps of the last COUNTS logo taps, oldest at index 0 and newest at the end; all
     * entries start at zero.
     */
    var mHits = LongArray(COUNTS)


    override fun showDialog() {
    }

    override fun hideDialog() {
    }

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<LinearLayout>(R.id.llCache).setOnClickListener {
            NormalDataManager.getInstance().clearCache()
            showErrorToast("缓存已清除")
            // The label is set directly to zero rather than by re-reading the cache size as
            // initData does.
            findViewById<TextView>(R.id.tvCache).text = "0KB"
        }
        findViewById<LinearLayout>(R.id.llVersion).setOnClickListener {
            //检查软件更新
            val dataService = RetrofitManger.getInstance().getService(AppDataService::class.java)
            // AutoDispose ties the subscription to this activity's lifecycle, so it is disposed
            // with the screen.
            dataService.checkAppUpdate(SystemUtil.getVersion(this)).dispatchDefault().autoProcess()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<AppUpdateBean>>() {
                    override fun onResult(t: BaseResult<AppUpdateBean>) {
                        // data may be null, and showUpdateDialog then does nothing.
                        showUpdateDialog(t.data)
                    }
                })
        }
        findViewById<LinearLayout>(R.id.llUserAgreement).setOnClickListener {
            UrlActivity.start(this, "http://www.agreements.example/user_agreement.html", "用户协议")
        }
        findViewById<LinearLayout>(R.id.llPrivacyAgreement).setOnClickListener {
            UrlActivity.start(this, "http://www.agreements.example/privacy_policy.html", "隐私政策")
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            // Shift the window left, dropping the oldest tap, so the new tap can go in the last
            // slot.
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // Example: taps at 1000, 1500, 2000, 2500 and 3200 ms leave mHits[0] = 1000, which is
            // at least 3200 - 3000 = 200, so the switch opens. If the first of those taps was at
            // 100 instead, 100 < 200 and nothing happens.
            if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
                // Clearing the window means a sixth quick tap cannot trigger again; COUNTS new
                // taps are needed.
                mHits = LongArray(COUNTS)
                ApiUrlSwitch.startAction(this)
            }
        }


        findViewById<TextView>(R.id.tvBarTitle).text = "关于我们"
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvVersion).text = "当前版本: ${
            SystemUtil.getVersion(this)
        }"
        // The raw cache size is turned into a readable string by FileUtil.
        findViewById<TextView>(R.id.tvCache).text = FileUtil.getFormatSize(NormalDataManager.getInstance().cacheSize)
    }

    internal fun showUpdateDialog(update: AppUpdateBean?) {
        if (update != null) {
            val localVersion = SystemUtil.getVersion(this)
            // Zero or above means the local version is the same as or newer than the server's, so
            // no dialog is shown.
            if (SystemUtil.compareVersion(localVersion, update.version) >= 0) {
                showErrorToast("已是最新版本")
            } else {
                NormalDialog.Builder(this)
                    .isCancelableOnTouchOutside(false)
                    .setTagRes(R.mipmap.dialog_tag_new)
                    .setType(2)
                    .title("发现新版本")
                    .message(update.change_log)
                    .positiveText("立即更新")
                    .positiveListener(View.OnClickListener {
                        // Views the market details URI. If no installed app handles it,
                        // startActivity throws, and the catch turns that into a toast.
                        val intent = Intent("android.intent.action.VIEW")
                        val content_url = Uri.parse(APP_DOWNLAND_URL)
                        intent.data = content_url
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showErrorToast("未找到应用市场")
                        }
                    })
                    .negativeText("残忍拒绝")
                    .create()
                    .show()
            }
        }
    }
}
