/*
 * Three-page onboarding screen opened by the splash on first launch. A ViewPager holds three
 * welcome fragments; onPageSelected moves the highlighted dot among three indicator views and
 * shows the start button only on the last page, and the button runs the same routing rules as the
 * splash screen. While the pages are viewed, initData refreshes the token for a logged-in user and
 * sets refreshSuccess, which startMainActivity reads when the button is pressed.
 */
package com.fenvolin.feelike.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.log.Logs
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.auth.LoginActivity
import com.fenvolin.feelike.auth.LoginAndInfoActivity
import com.fenvolin.feelike.auth.PricyActivity
import com.fenvolin.feelike.been.LoginResult
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.fragment.FirstWelcomeFragment
import com.fenvolin.feelike.fragment.SecondWelcomeFragment
import com.fenvolin.feelike.fragment.ThreeWelcomeFragment
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.setting.BindPhoneActivity
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Indicator dots in page order, so index i is the dot for page i. Null until initView fills
    // it, and onPageSelected dereferences it with !!.
    private var listImg: MutableList<View>? = null

    // Set by the token-refresh callback; stays false if the button is pressed before a successful
    // reply.
    private var refreshSuccess = false

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun isFull(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The adapter gets its pages from showView, whose order fixes page indices 0 to 2.
        viewpager.adapter = ViewPagerAdapter(supportFragmentManager, showView())
        // Dots are added in page order: y1 for page 0, y2 for page 1, y3 for page 2.
        listImg = ArrayList()
        listImg!!.add(findViewById(R.id.y1))
        listImg!!.add(findViewById(R.id.y2))
        listImg!!.add(findViewById(R.id.y3))

        viewpager.setOnPageChangeListener(this)
        //开始使用
        btnStart.setOnClickListener{
            // Navigation happens only on this click; this screen has no timer.
            startMainActivity()
        }
    }

    // Same decision tree as the splash screen: privacy or login when neither flag is set or _id is
    // 0, profile setup when basic_info_status is 0, phone binding when the phone is empty,
    // otherwise MainActivity.
    private fun startMainActivity() {
        Logs.d("Jliu", "跳转下一步：$refreshSuccess")
        if (!refreshSuccess && !UserInfoManager.getInstance().isLogin) {
            if (UserInfoManager.getInstance().isFirstPricy) {
                val intent = Intent(this, PricyActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
            finish()
            return
        }
        Logs.d("Jliu", "跳转下一步：${UserInfoManager.getInstance().userInfo}")

        if (UserInfoManager.getInstance().userInfo._id != 0) {
            if (UserInfoManager.getInstance().userInfo.basic_info_status != 0) {

                // Example: _id 7 with basic_info_status 2 and an empty phone opens
                // BindPhoneActivity with wxLogin true.
                if (TextUtil.isEmpty(UserInfoManager.getInstance().userInfo.phone)) {
                    val intent = Intent(this, BindPhoneActivity::class.java)
                    intent.putExtra("wxLogin", true)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else {
                LoginAndInfoActivity.startThis(this, 1, "")
                finish()
            }
        } else {
            if (UserInfoManager.getInstance().isFirstPricy) {
                val intent = Intent(this, PricyActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
            finish()
        }
    }

    override fun showDialog() {
        
    }

    // The refresh runs only for a logged-in user; the subscription is tied to this activity's
    // lifecycle, and a reply without isSuccess leaves refreshSuccess false.
    override fun initData() {
        if (UserInfoManager.getInstance().isLogin) {
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .refreshToken()
                .dispatchDefault()
                .autoProcess()
                .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : ApiObservable<BaseResult<LoginResult>>() {
                    override fun onResult(t: BaseResult<LoginResult>) {
                        if (t.isSuccess) {
                            // The token and, when present, the IM account are stored before
                            // refreshSuccess is set.
                            UserInfoManager.getInstance().saveToken(t.data.token)
                            if (t.data.im != null) {
                                UserInfoManager.getInstance()
                                    .saveImInfo(t.data.im.accid, t.data.im.accid_token)
                            }
                            Logs.d("Jliu", "token 刷新成功")
                            refreshSuccess = true
                        }
                    }

                })
        }
    }

    override fun hideDialog() {
        
    }



    // No work is needed on scroll state changes.
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // Pages 0 and 1 hide the start button and page 2 shows it. The loop then marks one dot
    // selected and the rest normal, e.g. position 1 gives y2 selected and y1, y3 normal; listImg
    // must be set and hold one view per page.
    override fun onPageSelected(position: Int) {
        if (position < 2) {
            btnStart.visibility = View.GONE
        } else {
            btnStart.visibility = View.VISIBLE
        }
        val size = listImg!!.size
        for (i in 0 until size) {
            if (i == position) {
                listImg!![position].setBackgroundResource(R.mipmap.icon_dot_selected)
            } else {
                listImg!![i].setBackgroundResource(R.mipmap.icon_dot_normal)
            }
        }
    }

    // Builds the pages in fixed order First, Second, Three; this count of three is what makes 2
    // the last index checked in onPageSelected.
    private fun showView(): List<Fragment> {
        val list = ArrayList<Fragment>()
        for (i in 0..2) {
            when (i) {
                0 -> list.add(FirstWelcomeFragment())
                1 -> list.add(SecondWelcomeFragment())
                2 -> list.add(ThreeWelcomeFragment())
            }
        }
        return list
    }

    // Serves pages from fragmentList. getItem and getCount dereference it with !!, so only the
    // two-argument constructor yields a usable adapter.
    class ViewPagerAdapter : FragmentPagerAdapter {
        var fragmentList: List<Fragment>? = null

        constructor(fm: FragmentManager?) : super(fm!!) {}
        constructor(fm: FragmentManager?, listFragment: List<Fragment>?) : super(fm!!) {
            fragmentList = listFragment
        }

        override fun getItem(index: Int): Fragment {
            return fragmentList!![index]
        }

        override fun getCount(): Int {
            return fragmentList!!.size
        }
    }
}
