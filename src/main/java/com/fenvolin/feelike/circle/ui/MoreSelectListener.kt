/*
 * Answers CommentMoreDialog's clicks for one post in the detail activity. onPingbi asks for
 * confirmation in a dialog that outside taps can't close and hands the post to
 * OnPingbiClickListener on its positive button. onJubao goes straight to the activity's
 * getReportReasonData with the author id and the post id.
 */
package com.fenvolin.feelike.circle.ui

import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.widget.dialog.CommentMoreDialog

/**
 * Another user's post: block its author after confirmation, or report it with a reason.
 */
internal class MoreSelectListener(private val activity: DynamicDetailActivity, private val bean: SimpleDynamicBean) :
    CommentMoreDialog.BindClickListener {

    override fun onPingbi() {
        NormalDialog.Builder(activity).isCancelableOnTouchOutside(false)
            .message("屏蔽后，您将无法看到对方发布的任何内容。")
            .negativeText("取消").positiveText("确定")
            .positiveListener(OnPingbiClickListener(activity, bean))
            .create().show()
    }

    override fun onJubao() {
        activity.getReportReasonData(bean.fuser_id, bean._id, null)
    }

    override fun onCancle() {
    }
}
