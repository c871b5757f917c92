/*
 * Collects a new user's gender, region and birthday and passes them to the LoginViewModel it
 * shares with the activity. initView preloads gender and region from the stored profile and wires
 * each picker. Every picker writes its value into a field and calls refreshView, which repaints
 * the selection and texts from those fields. submit checks the fields in order and calls
 * completeUserBase only once all three are set.
 */
package com.fenvolin.feelike.auth

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.mimeren.basemodule.ui.BaseFragment
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.widget.dialog.CitySelectorDialog

import java.util.Calendar
import java.util.Locale

/**
 * Basic information: gender, region and birthday, saved through LoginViewModel.completeUserBase.
 * Values already on the profile are shown first.
 */
class CompleteUserInfoFragment : BaseFragment() {
    private lateinit var viewModel: LoginViewModel
    /**
     * 0 means nothing chosen; submit accepts only 1 or 2, the values of the two gender buttons.
     */
    private var gender = 0
    private var province: String? = null
    private var city: String? = null
    private var birthday: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_complete_user_info
    }

    override fun initView(view: View?) {
        // Shared with the hosting activity, which follows the step change after saving.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        // Without a stored profile the fields keep their empty defaults. Birthday is never read
        // from the profile, so it must always be picked here.
        val myInfo = UserInfoManager.getInstance().myInfo
        if (myInfo != null) {
            gender = myInfo.sex
            province = myInfo.province
            city = myInfo.city
        }
        // Runs once before any click so the preloaded gender and city show at once.
        refreshView()
        requireView().findViewById<TextView>(R.id.tvGenderMale).setOnClickListener {
            gender = 1
            refreshView()
        }
        requireView().findViewById<TextView>(R.id.tvGenderFemale).setOnClickListener {
            gender = 2
            refreshView()
        }
        requireView().findViewById<TextView>(R.id.tvCity).setOnClickListener {
            CitySelectorDialog(requireActivity(), false)
                .setBindClickListener(object : CitySelectorDialog.BindClickListener {
                    override fun onSeclect(province: String?, city: String?) {
                        // Qualified with the fragment name because the callback's parameters
                        // shadow the fields of the same names.
                        this@CompleteUserInfoFragment.province = province
                        this@CompleteUserInfoFragment.city = city
                        refreshView()
                    }
                }).show()
        }
        requireView().findViewById<TextView>(R.id.tvBirthday).setOnClickListener { showDatePicker() }
        requireView().findViewById<View>(R.id.btnSubmit).setOnClickListener { submit() }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // Starts 20 years back, the usual age of a new user.
        calendar.add(Calendar.YEAR, -20)
        // The picker's month is 0-based, hence month + 1: 15 March 2004 becomes "2004-03-15".
        // Locale.US keeps the digits ASCII.
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            refreshView()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // Caps the picker at the current time, so a future birthday can't be chosen.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    private fun submit() {
        when {
            // Checks run top to bottom and only the first failure shows a toast; province itself
            // is not checked, only city.
            gender != 1 && gender != 2 -> showErrorToast("请选择性别")
            TextUtil.isEmpty(city) -> showErrorToast("请选择所在地区")
            birthday == null -> showErrorToast("请选择生日")
            else -> viewModel.completeUserBase(gender, province, city, birthday!!)
        }
    }

    private fun refreshView() {
        requireView().findViewById<TextView>(R.id.tvGenderMale).isSelected = gender == 1
        requireView().findViewById<TextView>(R.id.tvGenderFemale).isSelected = gender == 2
        // Texts are replaced only once a value exists, so the layout's own text stays until
        // something is chosen.
        if (TextUtil.isNotEmpty(city)) {
            requireView().findViewById<TextView>(R.id.tvCity).text = NormalUtil.getShowCity(province, city)
        }
        if (birthday != null) {
            requireView().findViewById<TextView>(R.id.tvBirthday).text = birthday
        }
    }

    override fun showDialog() {
    }

    override fun hideDialog() {
    }
}
