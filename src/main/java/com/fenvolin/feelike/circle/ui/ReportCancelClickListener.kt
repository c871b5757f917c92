/*
 * Click handler that only dismisses the NormalDialog given at construction; it keeps no other
 * state.
 */
package com.fenvolin.feelike.circle.ui

import android.view.View

import com.fenvolin.feelike.ui.dialog.NormalDialog

/**
 * Closes the report dialog without reporting.
 */
internal class ReportCancelClickListener(private val dialog: NormalDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
