/*
 * Answers CommentDelDialog's clicks for one post. The normal action opens a confirmation dialog
 * that outside taps can't close, and its positive button asks the detail activity to delete the
 * bound post.
 */
package com.fenvolin.feelike.circle.ui

import android.view.View

import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.widget.dialog.CommentDelDialog

/**
 * Deletes one's own post after confirmation.
 */
internal class DeleteSelectListener(private val activity: DynamicDetailActivity, private val bean: SimpleDynamicBean) :
    CommentDelDialog.BindClickListener {

    override fun onSetNormalClick() {
        NormalDialog.Builder(activity).isCancelableOnTouchOutside(false)
            .message("确定删除帖子？")
            .negativeText("取消").positiveText("确定")
            .positiveListener(View.OnClickListener { activity.deleteTreeHole(bean) })
            .create().show()
    }

    override fun onDeleteClick() {
    }
}
