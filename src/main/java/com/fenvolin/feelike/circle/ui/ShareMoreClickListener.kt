package com.fenvolin.feelike.circle.ui

import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.ui.dialog.DynamicShareDialog
import com.fenvolin.feelike.ui.dialog.NormalDialog

/**
 * Actions of the post's share sheet. Sharing does nothing yet, as on the profile page; filter and
 * report close the sheet and act on the post's author.
 */
internal class ShareMoreClickListener(private val activity: DynamicDetailActivity, private val dialog: DynamicShareDialog) :
    DynamicShareDialog.OnMoreClickListener {

    override fun shareToCircle(bean: SimpleDynamicBean) {
    }

    override fun shareToFriend(bean: SimpleDynamicBean) {
    }

    override fun filterClick(bean: SimpleDynamicBean) {
        dialog.dismiss()
        NormalDialog.Builder(activity).isCancelableOnTouchOutside(false)
            .message("屏蔽后，您将无法看到对方发布的任何内容。")
            .negativeText("取消").positiveText("确定")
            .positiveListener(FilterClickListener(activity, bean))
            .create().show()
    }

    override fun reportClick(bean: SimpleDynamicBean) {
        dialog.dismiss()
        activity.getReportReasonData(bean.fuser_id, bean._id, null)
    }
}
