/*
 * Shows the user's saved preference filter (gender, one city, age range), lets them edit it, and
 * sends it back to the server. initData fetches the bean, stores it in filterBean and calls
 * refreshView to set the widgets. The gender buttons, the city dialog and the seekbar callback all
 * change that same filterBean, creating an empty one if none exists yet. Save passes it to
 * saveFilterData, which on success broadcasts SetFindFilterEvent and closes the screen. Both
 * network calls are bound to this activity's lifecycle through AutoDispose.
 */
package com.fenvolin.feelike.user.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.ThrottleButton
import com.fenvolin.feelike.R
import com.fenvolin.feelike.constant.SetFindFilterEvent
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.DoubleSeekbar
import com.fenvolin.feelike.user.bean.PreferenceFilterBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.widget.dialog.CitySelectorDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class PreferenceFilterActivity : BaseActivity(), DoubleSeekbar.OnSeekBarChangeListener {
    private var ciryDialog: CitySelectorDialog? = null
    /**
     * Null until the load returns or the user edits something. A successful load replaces the
     * whole object, so edits made before the response arrives are lost.
     */
    private var filterBean:PreferenceFilterBean? = null
    override fun hideDialog() {

    }
    override fun onProgressAfter() {

    }
    override fun onProgressBefore() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preference_filter
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<DoubleSeekbar>(R.id.seekbar).setOnSeekBarChangeListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvBarTitle).text = "偏好筛选"
        // The three gender buttons behave like a radio group: each one clears the other two. They
        // store 2 for female, 1 for male and 0 for no preference, the same codes refreshView reads
        // back.
        findViewById<TextView>(R.id.tvGenderFemale).setOnClickListener {
            findViewById<TextView>(R.id.tvGenderNo).isSelected = false
            findViewById<TextView>(R.id.tvGenderMale).isSelected = false
            findViewById<TextView>(R.id.tvGenderFemale).isSelected = true

            if(filterBean == null){
                filterBean = PreferenceFilterBean()
            }
            filterBean!!.sex = 2
        }

        findViewById<TextView>(R.id.tvGenderMale).setOnClickListener {
            findViewById<TextView>(R.id.tvGenderNo).isSelected = false
            findViewById<TextView>(R.id.tvGenderMale).isSelected = true
            findViewById<TextView>(R.id.tvGenderFemale).isSelected = false

            if(filterBean == null){
                filterBean = PreferenceFilterBean()
            }
            filterBean!!.sex = 1
        }

        findViewById<TextView>(R.id.tvGenderNo).setOnClickListener {
            findViewById<TextView>(R.id.tvGenderNo).isSelected = true
            findViewById<TextView>(R.id.tvGenderMale).isSelected = false
            findViewById<TextView>(R.id.tvGenderFemale).isSelected = false

            if(filterBean == null){
                filterBean = PreferenceFilterBean()
            }
            filterBean!!.sex = 0
        }
        findViewById<TextView>(R.id.tvCityOne).setOnClickListener { showSelectCityDialog() }
        // Saving does nothing while filterBean is null, that is, before the load has returned and
        // before any edit.
        findViewById<ThrottleButton>(R.id.btnSave).setOnThrottleClickListener {
            if(filterBean != null){
                saveFilterData(filterBean!!)
            }
        }
    }


    /**
     * The call is disposed at the lifecycle event matching the one in which it was subscribed, so
     * onResult cannot run on a finished activity.
     */
    private fun saveFilterData(filterBean: PreferenceFilterBean) {
        var service = RetrofitManger.getInstance().getService(AppDataService::class.java)
        var request = filterBean.processRequest()


        val saveCall = service.setPreferenceFilter(request)
            .dispatchDefault()
            .autoProcess()


        saveCall.`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        )
            .subscribe(object : ApiObservable<BaseResult<Any?>>() {
                // On success, the event lets subscribers re-query with the new filter, and the
                // screen closes. Failures are left to ApiObservable and autoProcess.
                override fun onResult(t: BaseResult<Any?>?) {

                    RxBus.getInstance().send(SetFindFilterEvent())
                    ToastUtils.showToast("下次推荐时生效", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    finish()
                }


            })
    }




    override fun showDialog() {

    }
    override fun initData() {
        val loadCall = RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getPreferenceFilter()
            .dispatchDefault()
            .autoProcess()


        loadCall.`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        )
            .subscribe(object : ApiObservable<BaseResult<PreferenceFilterBean>>(){
                // Overwrites filterBean even if the user has already changed a field locally.
                override fun onResult(t: BaseResult<PreferenceFilterBean>) {
                    filterBean = t.data
                    refreshView()
                }


            })



    }

    private fun showSelectCityDialog() {
        // A new dialog is built on every tap, so the null check that follows always passes.
        ciryDialog = CitySelectorDialog(this, false)

        if (ciryDialog != null) {
            ciryDialog!!.setBindClickListener(object : CitySelectorDialog.BindClickListener {
                // Only one city is kept: the list is cleared before the chosen city is added.
                // Picking a second city therefore replaces the first rather than adding to it.
                override fun onSeclect(province: String?, city: String?) {

                    val showCity = NormalUtil.getShowCity(province,city)
                    if(filterBean == null){
                        filterBean = PreferenceFilterBean()
                    }
                    filterBean!!.cities.clear()
                    filterBean!!.addCity(showCity)
                    findViewById<TextView>(R.id.tvCityOne).text = showCity

                    // Needed when refreshView hid the label because the loaded bean had no usable
                    // city. Without it, a selected city would never become visible.
                    if(findViewById<TextView>(R.id.tvCityOne).visibility != View.VISIBLE){
                        findViewById<TextView>(R.id.tvCityOne).text = showCity
                        findViewById<TextView>(R.id.tvCityOne).visibility = View.VISIBLE
                    }

                }
            })

        }
        ciryDialog!!.show()
    }

    /**
     * Copies filterBean into the widgets and normalises its ages in place, so a later save sends
     * the corrected range.
     */
    private fun refreshView() {
        if(filterBean != null){

            // Any sex code other than 0 or 1 falls through to female. For example, a loaded value
            // of 5 selects the female button.
            if(filterBean!!.sex == 0){
                findViewById<TextView>(R.id.tvGenderNo).isSelected = true
                findViewById<TextView>(R.id.tvGenderMale).isSelected = false
                findViewById<TextView>(R.id.tvGenderFemale).isSelected = false
            }else if(filterBean!!.sex == 1){
                findViewById<TextView>(R.id.tvGenderNo).isSelected = false
                findViewById<TextView>(R.id.tvGenderMale).isSelected = true
                findViewById<TextView>(R.id.tvGenderFemale).isSelected = false
            }else {
                findViewById<TextView>(R.id.tvGenderNo).isSelected = false
                findViewById<TextView>(R.id.tvGenderMale).isSelected = false
                findViewById<TextView>(R.id.tvGenderFemale).isSelected = true
            }

            // The label is hidden first and shown only when the first city has a non-empty value.
            // When two or more cities are present, only cities[0] is displayed.
            findViewById<TextView>(R.id.tvCityOne).visibility = View.GONE
            if(filterBean!!.cities != null && filterBean!!.cities.size >0){
                if(filterBean!!.cities.size == 1){
                    if(TextUtil.isNotEmpty(filterBean!!.cities[0].value)){
                        findViewById<TextView>(R.id.tvCityOne).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCityOne).text = filterBean!!.cities[0].value
                    }else{
                        findViewById<TextView>(R.id.tvCityOne).visibility = View.GONE
                    }
                }else if(filterBean!!.cities.size >= 2){
                    if (TextUtil.isNotEmpty(filterBean!!.cities[0].value)) {
                        findViewById<TextView>(R.id.tvCityOne).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCityOne).text = filterBean!!.cities[0].value
                    }
                }
            }

            // Clamp both ages to 17..34 and swap them if the range is reversed
            var minAge = filterBean!!.age_begin
            // Worked example: begin 40 and end 20 clamp to 34 and 20, then swap to give 20–34.
            if (minAge < 17) {minAge = 17} else if (minAge > 34){minAge = 34}
            var maxAge = filterBean!!.age_end
            if (maxAge < 17) {maxAge = 17} else if (maxAge > 34){maxAge = 34}
            if (maxAge < minAge) {
                filterBean!!.age_begin = maxAge
                filterBean!!.age_end = minAge
            }else{
                filterBean!!.age_begin = minAge
                filterBean!!.age_end = maxAge
            }


            // The seekbar gets the already clamped, ordered values, so its thumbs stay within
            // 17..34.
            findViewById<DoubleSeekbar>(R.id.seekbar).setProgressLow(filterBean!!.age_begin)
            findViewById<DoubleSeekbar>(R.id.seekbar).setProgressHigh(filterBean!!.age_end)

            // After clamping, age_end is never above 34, so this branch only turns exactly 34 into
            // "34".
            val maxAgeStr = if(filterBean!!.age_end >= 34){
                "34"
            }else{
                filterBean!!.age_end.toString()
            }
            findViewById<TextView>(R.id.tvAgeFilter).text = "${filterBean!!.age_begin}-${maxAgeStr}"
        }
    }

    /**
     * Called by DoubleSeekbar as the thumbs move. It writes the new range straight into
     * filterBean, creating one if the load has not returned yet.
     */
    override fun onProgressChanged(seekBar: DoubleSeekbar?, progressLow: Double, progressHigh: Double) {

        if(filterBean == null){
            filterBean = PreferenceFilterBean()
        }
        // The doubles are truncated, not rounded: 22.7 becomes 22. Unlike refreshView, nothing
        // here clamps or orders the values.
        filterBean!!.age_begin = progressLow.toInt()
        val minAgeStr = filterBean!!.age_begin

        filterBean!!.age_end = progressHigh.toInt()
        // Any end value of 34 or more is shown as "34", but the bean keeps the raw truncated
        // value, and that raw value is what gets saved.
        val maxAgeStr = if(filterBean!!.age_end >= 34){
            "34"
        }else{
            filterBean!!.age_end.toString()
        }


        findViewById<TextView>(R.id.tvAgeFilter).text = "${minAgeStr}-${maxAgeStr}"
    }
}
