/*
 * Opens the user "more" dialog and the share dialog on an activity's support fragment manager.
 * Each call builds a new UserShareDialog, passing 1 for the more dialog and 2 for both share
 * variants. It then attaches the given listener and shows the dialog under the tag
 * "UserShareDialog". The shareDialog field holds only the most recently built dialog, and each
 * call overwrites it.
 */
package com.fenvolin.feelike.manager

import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.ui.BaseAppCompatActivity
import com.fenvolin.feelike.ui.dialog.UserShareDialog
import com.fenvolin.feelike.user.bean.UserInfoDetailBean

/**
 * 用户更多/分享弹窗代理
 */
public class UserShareDelegate {
    private var shareDialog: UserShareDialog? = null;

    /**
     * 显示更多的弹窗
     */
    fun showMoreDialog(activity: BaseActivity, user: UserInfoDetailBean, listener: UserShareDialog.OnMoreClickListener) {
        // The user is set only on the more dialog, and before show, so the dialog already holds it
        // when shown.
        shareDialog = UserShareDialog(1);
        shareDialog?.setUserInfo(user);
        shareDialog?.setOnMoreClickListener(listener);
        shareDialog!!.show(activity.supportFragmentManager, "UserShareDialog");
    }


    /**
     * 显示分享的弹窗
     */
    fun showShareDialog(activity: BaseActivity, listener: UserShareDialog.OnShareClickListener) {
        shareDialog = UserShareDialog(2);
        shareDialog?.setOnShareClickListener(listener);
        shareDialog!!.show(activity.supportFragmentManager, "UserShareDialog");
    }

    /**
     * 显示分享的弹窗，用于BaseAppCompatActivity
     */
    fun showShareDialogAppCompat(activity: BaseAppCompatActivity, listener: UserShareDialog.OnShareClickListener) {
        // Same steps as showShareDialog, for activities built on BaseAppCompatActivity instead of
        // BaseActivity.
        shareDialog = UserShareDialog(2);
        shareDialog?.setOnShareClickListener(listener);
        shareDialog!!.show(activity.supportFragmentManager, "UserShareDialog");
    }
}
