/*
 * A dialog whose show does nothing when its context is a finishing or destroyed Activity. The same
 * check applies when the context is a ContextWrapper whose base context is such an Activity;
 * otherwise it shows normally.
 */
package com.mimeren.basemodule.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

import androidx.annotation.StyleRes

open class BaseDialog : Dialog {
    constructor(context: Context, @StyleRes res: Int) : super(context, res)

    override fun show() {
        if ((context is Activity && isFinish(context as Activity)) || ((context is ContextWrapper) && (context as ContextWrapper).baseContext is Activity && isFinish(
                (context as ContextWrapper).baseContext as Activity
            ))
        ) {
            return
        }
        super.show()
    }

    private fun isFinish(activity: Activity): Boolean {
        // Destroyed state is only checked on API 17 and up.
        return activity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
    }

}
