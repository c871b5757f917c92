/*
 * Builds a confirm-style dialog, either from a bundled layout or from a view the caller supplies.
 * Builder gathers the options through chained setters, and create() passes them all to the private
 * constructor. Nothing is applied until onCreate runs. There, the text layout is chosen by which
 * of title and message are set, and the button row is chosen by type. Each button handler
 * dismisses first when auto-close is on, then calls the caller's listener.
 */
package com.mimeren.basemodule.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.mimeren.basemodule.R
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.utils.DensityUtil

import kotlinx.android.synthetic.main.dialog_normal11.*

class NormalDialog private constructor(context: Context, private val title: CharSequence? = null,
                  private val message: CharSequence? = null,
                  private val positiveText: CharSequence? = null,
                  private val negativeText: CharSequence? = null,
                  private val positiveListener: View.OnClickListener? = null,
                  private val negativeListener: View.OnClickListener? = null,
                  private val bottomListener: View.OnClickListener? = null,
                  private val titleGravity: Int,private val messageGravity:Int,
                  private val isSinglePositiveButton:Boolean,
                  private val isCancelableOnTouchOutside:Boolean,private val isAutoClose:Boolean,
                  private val horizonMargin:Float,private val contentHeight:Int,
                  private val contentView: View? = null,private val type: Int? = 0,
                  private val tagres: Int = 0,
                  private val iconRes: Int = 0,
                  private val iconWidth: Int = 0,
                  private val iconHeight: Int = 0) : BaseDialog(context,R.style.Dialog) {

    // Every setting is read here, when the dialog is first created, so a bad combination of
    // options only fails at that moment, not when create() is called.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a custom view, only outside-touch cancelling, window width and window height are
        // applied. Title, message, icon, tag and buttons are ignored.
        if (contentView == null){
            setContentView(R.layout.dialog_normal11)
            setCanceledOnTouchOutside(isCancelableOnTouchOutside)
            // Width is the screen width minus the margin on both sides. For example, on a 1080px
            // screen with the default 37dp margin at density 3, dp2px gives 111, so the width is
            // 1080 - 222 = 858px.
            window?.attributes?.width = getScreenSize(context)[0] - dp2px(context, horizonMargin) * 2
            // Height is only overridden for positive values. The Builder default of -1 leaves the
            // layout's own height in this branch.
            if (contentHeight > 0){
                window?.attributes?.height = contentHeight
            }
            // Message-only case: the title view is hidden, and the message keeps the layout's
            // gravity unless a nonzero messageGravity was given.
            if (title == null && message != null) {
                tvTitle.visibility = View.GONE
                tvMessage.text = message
                if (messageGravity != 0){
                    tvMessage.gravity = messageGravity
                }
                if(type == 0){//常规布局才用到这一项
                    tvMessage.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            } else if (title != null && message != null) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
                tvMessage.text = message
                if (titleGravity == 0) {
                    tvTitle.gravity = Gravity.CENTER
                } else {
                    tvTitle.gravity = titleGravity
                }
                if (messageGravity != 0){
                    tvMessage.gravity = messageGravity
                }
                tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvMessage.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else if (title != null && message == null) {
                tvTitle.visibility = View.GONE
                tvMessage.text = title
                if (titleGravity == 0) {
                    tvMessage.gravity = Gravity.CENTER
                }
                tvMessage.setTextSize(16f)
            } else {
                // Both title and message being null is rejected by throwing from onCreate, which
                // happens while the dialog is being shown.
                throw IllegalArgumentException("title and message were null!!!")
            }
            // The icon appears only when the resource, width and height are all nonzero. Width and
            // height go straight into the layout params, so they are pixels, not dp.
            if (iconRes != 0 && iconWidth != 0 && iconHeight != 0){
                ivIcon.visibility = View.VISIBLE
                val lp = ivIcon.layoutParams
                lp.width = iconWidth
                lp.height = iconHeight
                ivIcon.layoutParams = lp
                ivIcon.setImageResource(iconRes)
            }else{
                ivIcon.visibility = View.GONE
            }
            // This lets ClickableSpans inside a spanned message react to taps.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance())

            // A nonzero tag resource shows the tag image and pushes the title down by 15 via
            // getDp. Otherwise the title padding is reset to zero.
            if (tagres != 0){
                ivTag.visibility = View.VISIBLE
                ivTag.setImageResource(tagres)
                tvTitle.setPadding(0,getDp(15),0,0)
            }else{
                ivTag.visibility = View.GONE
                tvTitle.setPadding(0,0,0,0)
            }
            // TYPE_ONE uses the first button row. Type 3 narrows the root and uses the second row.
            // Any other type, including TYPE_TWO, falls to the last branch.
            if (type!= null && type == Builder.TYPE_ONE){
                layoutType1.visibility = View.VISIBLE
                layoutType2.visibility = View.GONE
                if (isSinglePositiveButton) {
                    btnCancel.visibility = View.GONE
                } else {
                    btnCancel.visibility = View.VISIBLE
                    if (negativeText != null) {
                        btnCancel.text = negativeText
                    }
                    // The dialog is dismissed before the caller's listener runs. With isAutoClose
                    // false, the listener itself must close the dialog.
                    btnCancel.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(p0: View?) {
                            if (isAutoClose) {
                                dismiss()
                            }
                            negativeListener?.onClick(p0)
                        }

                    })
                }
                if (positiveText != null){
                    btnConfirm.text = positiveText
                }
                // The confirm button always gets a handler, even when no positive listener was
                // set, so tapping it still dismisses when auto-close is on.
                btnConfirm.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if (isAutoClose) {
                            dismiss()
                        }
                        positiveListener?.onClick(p0)
                    }

                })
            } else if (type!= null && type == 3){
                // Type 3 fixes the root view's width at 292dp through DensityUtil. This is
                // independent of the window width computed from horizonMargin.
                val params = rl_root.layoutParams
                params.width = DensityUtil.dp2px(294 - 2f)
                rl_root.layoutParams = params
                layoutType1.visibility = View.GONE
                layoutType2.visibility = View.VISIBLE
                if (isSinglePositiveButton) {
                    btnCancel2.visibility = View.GONE
                    // The vertical divider is hidden whether one or two buttons are shown.
                    viewLineVercital.visibility = View.GONE
                } else {
                    btnCancel2.visibility = View.VISIBLE
                    viewLineVercital.visibility = View.GONE
                    if (negativeText != null) {
                        btnCancel2.text = negativeText
                    }
                    btnCancel2.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(p0: View?) {
                            if (isAutoClose) {
                                dismiss()
                            }
                            negativeListener?.onClick(p0)
                        }

                    })
                }
                if (positiveText != null){
                    btnConfirm2.text = positiveText
                }
                btnConfirm2.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if (isAutoClose) {
                            dismiss()
                        }
                        positiveListener?.onClick(p0)
                    }

                })
                // These run after the text setup above, so in type 3 they override any
                // messageGravity and the 16sp size from the title-only case with left alignment
                // and 12sp.
                tvMessage.setGravity(Gravity.LEFT)
                tvMessage.setTextSize(12F)
            } else{
                layoutType1.visibility = View.GONE
                layoutType2.visibility = View.VISIBLE
                // The fallback branch likewise forces left-aligned, normal-weight message text
                // after the earlier gravity choices.
                tvMessage.setGravity(Gravity.LEFT)
                tvMessage.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                if (isSinglePositiveButton) {
                    btnCancel2.visibility = View.GONE
                    viewLineVercital.visibility = View.GONE
                } else {
                    btnCancel2.visibility = View.VISIBLE
                    viewLineVercital.visibility = View.GONE
                    if (negativeText != null) {
                        btnCancel2.text = negativeText
                    }
                    btnCancel2.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(p0: View?) {
                            if (isAutoClose) {
                                dismiss()
                            }
                            negativeListener?.onClick(p0)
                        }

                    })
                }
                if (positiveText != null){
                    btnConfirm2.text = positiveText
                }
                btnConfirm2.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if (isAutoClose) {
                            dismiss()
                        }
                        positiveListener?.onClick(p0)
                    }

                })
            }
        }else{
            // The supplied view becomes the whole content; none of the bundled layout's views
            // exist in this branch.
            setContentView(contentView)
            setCanceledOnTouchOutside(isCancelableOnTouchOutside)
            window?.attributes?.width = getScreenSize(context)[0] - dp2px(context, horizonMargin) * 2
            if (contentHeight > 0){
                window?.attributes?.height = contentHeight
            }else{
                // Unlike the bundled-layout branch, the height here is reset to WRAP_CONTENT when
                // contentHeight is not positive.
                window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

    }




    /**
     * 获取屏幕宽高
     */
    private fun getScreenSize(context: Context): IntArray {
        // Reads the metrics of the default display through WindowManager and returns them as
        // [width, height] in pixels.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val result = IntArray(2)
        result[0] = metrics.widthPixels
        result[1] = metrics.heightPixels
        return result
    }

    /**
     * dp转px
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 37dp at density
        // 2.75 gives 101.75 + 0.5 = 102.25, which becomes 102.
        return (dpValue * scale + 0.5f).toInt()
    }

    // Collects dialog options with chained setters that return the same Builder. Each create()
    // call builds a new dialog from the current values; the Builder does not show it.
    class Builder(private val context: Context) {
        private var title:CharSequence? = null
        private var message:CharSequence? = null
        private var tagRes:Int = 0
        private var icon:Int = 0
        private var iconWidth:Int = 0
        private var iconHeight:Int = 0
        private var positiveText:CharSequence? = null
        private var negativeText:CharSequence? = null
        private var positiveListener:View.OnClickListener? = null
        private var negativeListener:View.OnClickListener? = null
        private var bottomListener:View.OnClickListener? = null
        private var titleGravity = 0//0时标题居中
        private var messageGravity = 0//0时不设置提示内容对齐
        private var messageSize = -1f
        private var isCancelableOnTouchOutside = true//D是否能点击外部消除ContentDialog
        private var isAutoClose = true//D点击时是否消除ContentDialog
        private var horizontalMargin = 37f//ContentDialog离两边的边界距离
        /**
         * -1 means no height is forced in the bundled layout, and WRAP_CONTENT is used with a
         * custom view.
         */
        private var contentHeight = -1
        private var customerView:View? = null
        private var isSinglePositiveButton = false//D是否只显示一个ContentDialog button
        /**
         * Defaults to TYPE_ONE, the first button row.
         */
        private var type = 1//弹窗布局样式
        //region  方法
        fun title(title:CharSequence):Builder{
            this.title = title
            return this
        }

        fun title(@StringRes res:Int):Builder{
            // The string is resolved from the Builder's context right away, not when the dialog is
            // shown.
            this.title = getStringFromRes(res)
            return this
        }

        fun message(message:CharSequence):Builder{
            this.message = message
            return this
        }

        fun message(@StringRes res:Int):Builder{
            this.message = getStringFromRes(res)
            return this
        }

        fun positiveText(positiveText:CharSequence):Builder{
            this.positiveText = positiveText
            return this
        }

        fun positiveText(@StringRes res:Int):Builder{
            this.positiveText = getStringFromRes(res)
            return this
        }

        fun negativeText(negativeText:CharSequence):Builder{
            this.negativeText = negativeText
            return this
        }

        fun negativeText(@StringRes res:Int):Builder{
            this.negativeText = getStringFromRes(res)
            return this
        }

        fun titleGravity(gravity:Int):Builder{
            this.titleGravity = gravity
            return this
        }
        fun messageGravity(gravity:Int):Builder{
            this.messageGravity = gravity
            return this
        }

        fun isAutoClose(autoClose: Boolean):Builder{
            this.isAutoClose = autoClose
            return this
        }

        fun isCancelableOnTouchOutside(isCancelableOnTouchOutside:Boolean):Builder{
            this.isCancelableOnTouchOutside  = isCancelableOnTouchOutside
            return this
        }

        fun contentHeight(height:Int):Builder{
            this.contentHeight = height
            return this
        }
        /**
         * Setting a custom view switches onCreate to the branch that ignores every text, icon and
         * button option.
         */
        fun contentView(view: View):Builder{
            this.customerView = view
            return this
        }

        /**
         * The margin is in dp; onCreate converts it with the display density.
         */
        fun horizontalMargin(margin:Float):Builder{
            this.horizontalMargin = margin
            return this
        }

        /**
         * When true, the cancel button is hidden and gets no click handler, so negativeText and
         * negativeListener have no effect.
         */
        fun singlePositiveButton(isSinglePositiveButton:Boolean):Builder{
            this.isSinglePositiveButton = isSinglePositiveButton
            return this
        }

        fun positiveListener(positiveListener: View.OnClickListener?):Builder{
            this.positiveListener = positiveListener
            return this
        }

        fun negativeListener(negativeListener: View.OnClickListener?):Builder{
            this.negativeListener = negativeListener
            return this
        }

        fun bottomListener(bottomListener: View.OnClickListener?):Builder{
            this.bottomListener = bottomListener
            return this
        }

        fun setType(type:Int):Builder{
            // Values below 1 are ignored and the previous type is kept, so a type of 0 cannot be
            // set through this method.
            if (type >= 1){
                this.type = type
            }
            return this
        }
        /**
         * The icon is shown only if all three arguments are nonzero.
         */
        fun setIcon(@DrawableRes res:Int,width:Int,height:Int):Builder{//图片资源，以及宽高
            this.icon = res
            this.iconWidth = width
            this.iconHeight = height
            return this
        }
        fun setTagRes(@DrawableRes res:Int):Builder{//标题前面的标记图片
            this.tagRes = res
            return this
        }

        //endregion

        private fun getStringFromRes(@StringRes res:Int) = context.resources.getString(res)

        /**
         * The arguments are positional and must match the constructor's order exactly. Swapping
         * two Ints, such as titleGravity and messageGravity, would still compile.
         */
        fun create(): NormalDialog = NormalDialog(context,title,message,positiveText,negativeText
                ,positiveListener,negativeListener,bottomListener,titleGravity,messageGravity,
                isSinglePositiveButton,isCancelableOnTouchOutside,isAutoClose,horizontalMargin,
                contentHeight,customerView,type,tagRes,icon,iconWidth,iconHeight)


        /**
         * TYPE_ONE selects the first button row. TYPE_TWO has no branch of its own and takes the
         * fallback layout, while 3 gets the narrowed layout without a named constant.
         */
        companion object{
            const val TYPE_ONE = 1
            const val TYPE_TWO = 2
        }
    }

}
