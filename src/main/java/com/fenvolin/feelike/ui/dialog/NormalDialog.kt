/*
 * Builds a modal alert dialog that shows a title and message text, an optional icon and tag image,
 * and one of two button layouts, or instead hosts a view the caller supplies. Builder collects
 * settings through chainable setters, and create() passes all of them to the private constructor.
 * The init block copies the constructor arguments into fields, and onCreate reads those fields
 * once to inflate, size and wire the window. The window width is the screen width minus twice a dp
 * margin. Each button can dismiss the dialog and then forward the click to the caller's listener.
 */
package com.fenvolin.feelike.ui.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.mimeren.basemodule.dp
import com.mimeren.basemodule.ui.BaseDialog
import com.mimeren.basemodule.utils.DensityUtil
import com.fenvolin.feelike.R

/**
 * The constructor is private, so instances come only from Builder.create(). The Builder always
 * passes a type of 1 or more, so the constructor's default of 0 applies only when a call leaves
 * out the argument.
 */
class NormalDialog private constructor(
    context: Context,
    title: CharSequence? = null,
    message: CharSequence? = null,
    positiveText: CharSequence? = null,
    negativeText: CharSequence? = null,
    positiveListener: View.OnClickListener? = null,
    negativeListener: View.OnClickListener? = null,
    bottomListener: View.OnClickListener? = null,
    titleGravity: Int,
    messageGravity: Int,
    isSinglePositiveButton: Boolean,
    isCancelableOnTouchOutside: Boolean,
    isAutoClose: Boolean,
    private val horizonMargin: Float,
    private val contentHeight: Int,
    private val contentView: View? = null,
    private val type: Int? = 0,
    private val tagres: Int = 0,
    private val iconRes: Int = 0,
    private val iconWidth: Int = 0,
    private val iconHeight: Int = 0
) : BaseDialog(context, R.style.Dialog) {
    /**
     * These properties have no initializers; the init block at the end of the class assigns them.
     * onCreate runs only after construction has finished, so it always sees them set.
     */
    private val title: CharSequence?
    private val message: CharSequence?
    private val positiveText: CharSequence?
    private val negativeText: CharSequence?
    private val positiveListener: View.OnClickListener?
    private val negativeListener: View.OnClickListener?
    private val bottomListener: View.OnClickListener?
    private val titleGravity: Int
    private val messageGravity: Int
    private val isSinglePositiveButton: Boolean
    private val isCancelableOnTouchOutside: Boolean
    private val isAutoClose: Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (contentView == null) {
            setContentView(R.layout.dialog_normal)
            setCanceledOnTouchOutside(isCancelableOnTouchOutside)
            // Sets the width in pixels as the screen width minus the margin on both sides. For
            // example, on a 1080 px screen at density 3, the default margin of 37 dp becomes 111
            // px, giving 1080 − 222 = 858 px.
            window?.attributes?.width = getScreenSize(context)[0] - dp2px(context, horizonMargin) * 2

            // The Builder's default of -1 leaves the layout's own height in place. Only a positive
            // pixel value overrides it.
            if (contentHeight > 0) {
                window?.attributes?.height = contentHeight
            }

            // The layout is chosen by which texts are present. With only a message, the title view
            // is hidden. With both, the title is bold and the message is normal. With only a
            // title, the title text goes into the message view. With neither, the dialog throws
            // when it is first created, not when Builder.create() runs.
            if (title == null && message != null) {// 单行布局

                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE

                findViewById<TextView>(R.id.tvMessage).text = message

                if (messageGravity != 0) {
                    findViewById<TextView>(R.id.tvMessage).gravity = messageGravity
                }
                if (type != null && type == 0) {
                    findViewById<TextView>(R.id.tvMessage).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            } else if (title != null && message != null) {
                findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).text = title
                findViewById<TextView>(R.id.tvMessage).text = message
                // A title gravity of 0 means "unset" and falls back to centered. Any other value
                // is applied as given.
                if (titleGravity == 0) {
                    findViewById<TextView>(R.id.tvTitle).gravity = Gravity.CENTER
                } else {
                    findViewById<TextView>(R.id.tvTitle).gravity = titleGravity
                }
                if (messageGravity != 0) {
                    findViewById<TextView>(R.id.tvMessage).gravity = messageGravity
                }
                findViewById<TextView>(R.id.tvTitle).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.tvMessage).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else if (title != null) {
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                // In the title-only case the text moves into the message view, and only the zero
                // default changes its gravity here. Its text size is fixed at 16sp.
                findViewById<TextView>(R.id.tvMessage).text = title
                if (titleGravity == 0) {
                    findViewById<TextView>(R.id.tvMessage).gravity = Gravity.CENTER
                }
                findViewById<TextView>(R.id.tvMessage).textSize = 16f
            } else {
                throw IllegalArgumentException("title and message were null!!!")
            }

            // The icon is shown only when the resource, width and height are all non-zero. The
            // width and height go straight into the layout params, so they are pixel values.
            if (iconRes != 0 && iconWidth != 0 && iconHeight != 0) {
                findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
                val params = findViewById<ImageView>(R.id.ivIcon).layoutParams
                params.width = iconWidth
                params.height = iconHeight
                findViewById<ImageView>(R.id.ivIcon).layoutParams = params
                findViewById<ImageView>(R.id.ivIcon).setImageResource(iconRes)
            } else {
                findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
            }

            // Lets link spans inside the message text react to taps, so the message can be a
            // CharSequence with clickable parts.
            findViewById<TextView>(R.id.tvMessage).movementMethod = LinkMovementMethod.getInstance()

            // A non-zero tag drawable is shown, and the title gets 15 dp of top padding. Otherwise
            // the padding is reset to zero.
            if (tagres != 0) {
                findViewById<ImageView>(R.id.ivTag).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivTag).setImageResource(tagres)
                findViewById<TextView>(R.id.tvTitle).setPadding(0, 15.dp, 0, 0)
            } else {
                findViewById<ImageView>(R.id.ivTag).visibility = View.GONE
                findViewById<TextView>(R.id.tvTitle).setPadding(0, 0, 0, 0)
            }
            // Only TYPE_ONE uses the first button layout (btnCancel/btnConfirm). Any other type,
            // including 2 and 3, uses the second layout (btnCancel2/btnConfirm2). Because the safe
            // call yields null for a null type, a null type also takes the else branch.
            if (type?.equals(Builder.TYPE_ONE) == true) {
                findViewById<RelativeLayout>(R.id.layoutType1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutType2).visibility = View.GONE
                // In single-button mode the cancel button and the vertical divider are hidden, and
                // no negative listener is attached.
                if (isSinglePositiveButton) {
                    findViewById<TextView>(R.id.btnCancel).visibility = View.GONE
                    findViewById<View>(R.id.viewLineVercital).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.btnCancel).visibility = View.VISIBLE
                    if (negativeText != null) {
                        findViewById<TextView>(R.id.btnCancel).text = negativeText
                    }
                    // When auto-close is on, the dialog is dismissed first and the caller's
                    // listener runs afterwards. With auto-close off, the dialog stays open unless
                    // the listener closes it.
                    findViewById<TextView>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (isAutoClose) {
                                dismiss()
                            }
                            if (negativeListener != null) {
                                negativeListener.onClick(v)
                            }
                        }
                    })
                }
                if (positiveText != null) {
                    findViewById<TextView>(R.id.btnConfirm).text = positiveText
                }

                // The confirm button is always wired, whether or not a positive listener or text
                // was set. Without text it keeps the label from the layout.
                findViewById<TextView>(R.id.btnConfirm).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isAutoClose) {
                            dismiss()
                        }
                        if (positiveListener != null) {
                            positiveListener.onClick(view)
                        }
                    }
                })
            } else {

                // type 3: fixed-width root and smaller message text
                if (type?.equals(3) == true) {
                    val rl_root: RelativeLayout = findViewById<RelativeLayout>(R.id.rl_root)
                    val layoutParams = rl_root.layoutParams
                    // This sets the width of the root view inside the window, not the window width
                    // set earlier from the margin.
                    layoutParams.width = DensityUtil.dp2px(292f)
                    rl_root.layoutParams = layoutParams
                }


                findViewById<RelativeLayout>(R.id.layoutType1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutType2).visibility = View.VISIBLE

                if (isSinglePositiveButton) {
                    findViewById<TextView>(R.id.btnCancel2).visibility = View.GONE
                    findViewById<View>(R.id.viewLineVercital).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.btnCancel2).visibility = View.VISIBLE
                    // In the second layout the vertical divider is hidden in both the
                    // single-button and two-button cases.
                    findViewById<View>(R.id.viewLineVercital).visibility = View.GONE
                    if (negativeText != null) {
                        findViewById<TextView>(R.id.btnCancel2).text = negativeText
                    }
                    // Follows the same order as the first layout: optional dismiss, then the
                    // caller's negative listener.
                    findViewById<TextView>(R.id.btnCancel2).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (isAutoClose) {
                                dismiss()
                            }
                            if (negativeListener != null) {
                                negativeListener.onClick(v)
                            }
                        }
                    })
                }
                if (positiveText != null) {
                    findViewById<TextView>(R.id.btnConfirm2).text = positiveText
                }
                findViewById<TextView>(R.id.btnConfirm2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isAutoClose) {
                            dismiss()
                        }
                        if (positiveListener != null) {
                            positiveListener.onClick(view)
                        }
                    }
                })
                // This runs after the text branches above, so in the second layout the message is
                // always left-aligned. It overrides both messageGravity and the centering used for
                // title-only text.
                findViewById<TextView>(R.id.tvMessage).gravity = Gravity.LEFT
                // Type 3 shrinks the message to 12sp and keeps whatever typeface was set earlier.
                // The other types reset it to normal weight.
                if (type?.equals(3) == true) {
                    findViewById<TextView>(R.id.tvMessage).textSize = 12f
                } else {
                    findViewById<TextView>(R.id.tvMessage).typeface =
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        } else {
            // With a custom view, none of the title, message, icon or button setup runs. The
            // caller's view must handle its own content and clicks. Only touch-outside cancelling
            // and the window size are applied.
            setContentView(contentView)
            setCanceledOnTouchOutside(isCancelableOnTouchOutside)
            window?.attributes?.width = getScreenSize(context)[0] - dp2px(context, horizonMargin) * 2
            if (contentHeight > 0) {
                window?.attributes?.height = contentHeight
            } else {
                // Unlike the built-in layout path, a non-positive height here is set explicitly to
                // wrap the content.
                window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Returns a pair of pixel sizes, width at index 0 and height at index 1, taken from the
     * default display's metrics. Only the width is read by onCreate.
     */
    private fun getScreenSize(context: Context): IntArray {
        val widthHeight = IntArray(2)
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        widthHeight[0] = outMetrics.widthPixels
        widthHeight[1] = outMetrics.heightPixels
        return widthHeight
    }

    /**
     * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating. For
     * example, 37 dp at density 2.75 gives 101.75 + 0.5 = 102.25, which becomes 102.
     */
    private fun dp2px(context: Context, dp: Float): Int {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics) + 0.5f).toInt()
    }

    /**
     * Setters overwrite the previous value and return the same Builder, so calls can be chained in
     * any order. A later call to the same setter wins.
     */
    class Builder(private val context: Context) {

        companion object {
            const val TYPE_ONE = 1
            const val TYPE_TWO = 2
        }

        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var titleGravity: Int = 0
        private var messageGravity: Int = 0
        private var messageSize: Float = -1f
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var positiveListener: View.OnClickListener? = null
        private var negativeListener: View.OnClickListener? = null
        private var isCancelableOnTouchOutside: Boolean = true
        private var isAutoClose: Boolean = true
        /**
         * The default side margin in dp, applied to each side of the window width.
         */
        private var horizontalMargin: Float = 37f
        /**
         * A value of -1 means "no explicit height". onCreate treats any value of 0 or less the
         * same way.
         */
        private var contentHeight: Int = -1
        private var isSinglePositiveButton = false
        private var bottomListener: View.OnClickListener? = null
        /**
         * When set, this view replaces the whole built-in layout, and the text, icon, tag, type
         * and button settings are ignored.
         */
        private var customerView: View? = null
        /**
         * Selects the button layout in onCreate: TYPE_ONE uses the first layout, and any larger
         * value uses the second.
         */
        private var type = TYPE_ONE
        private var icon: Int = 0
        private var iconWidth: Int = 0
        private var iconHeight: Int = 0
        private var tagRes = 0

        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun title(@StringRes title: Int): Builder {
            this.title = getStringFromRes(title)
            return this
        }

        fun message(message: CharSequence): Builder {
            this.message = message
            return this
        }

        fun message(@StringRes message: Int): Builder {
            this.message = getStringFromRes(message)
            return this
        }

        fun positiveText(positiveText: CharSequence): Builder {
            this.positiveText = positiveText
            return this
        }

        fun positiveText(@StringRes positiveText: Int): Builder {
            this.positiveText = getStringFromRes(positiveText)
            return this
        }

        fun negativeText(negativeText: CharSequence): Builder {
            this.negativeText = negativeText
            return this
        }

        fun negativeText(@StringRes negativeText: Int): Builder {
            this.negativeText = getStringFromRes(negativeText)
            return this
        }

        fun titleGravity(titleGravity: Int): Builder {
            this.titleGravity = titleGravity
            return this
        }

        fun messageGravity(messageGravity: Int): Builder {
            this.messageGravity = messageGravity
            return this
        }

        fun isAutoClose(isAutoClose: Boolean): Builder {
            this.isAutoClose = isAutoClose
            return this
        }

        fun isCancelableOnTouchOutside(cancelable: Boolean): Builder {
            this.isCancelableOnTouchOutside = cancelable
            return this
        }

        fun contentHeight(height: Int): Builder {
            this.contentHeight = height
            return this
        }

        fun contentView(contentView: View): Builder {
            customerView = contentView
            return this
        }

        fun horizontalMargin(horizontalMargin: Float): Builder {
            this.horizontalMargin = horizontalMargin
            return this
        }

        fun singlePositiveButton(isSinglePositiveButton: Boolean): Builder {
            this.isSinglePositiveButton = isSinglePositiveButton
            return this
        }

        fun positiveListener(listener: View.OnClickListener?): Builder {
            this.positiveListener = listener
            return this
        }

        fun negativeListener(listener: View.OnClickListener?): Builder {
            this.negativeListener = listener
            return this
        }

        fun bottomListener(listener: View.OnClickListener?): Builder {
            this.bottomListener = listener
            return this
        }

        /**
         * Values below TYPE_ONE are ignored and keep the previous type. For example, setType(0)
         * after the default leaves the type at 1, so the stored type is always at least 1.
         */
        fun setType(type: Int): Builder {
            if (type >= TYPE_ONE) {
                this.type = type
            }
            return this
        }

        /**
         * The width and height are used as raw pixel sizes. All three values must be non-zero for
         * the icon to appear.
         */
        fun setIcon(@DrawableRes icon: Int, iconWidth: Int, iconHeight: Int): Builder {
            this.icon = icon
            this.iconWidth = iconWidth
            this.iconHeight = iconHeight
            return this
        }

        /**
         * A non-zero drawable shows the tag image and adds top padding to the title. Passing 0
         * hides it again.
         */
        fun setTagRes(@DrawableRes res: Int): Builder {
            this.tagRes = res
            return this
        }

        private fun getStringFromRes(@StringRes resId: Int): String {
            return context.resources.getString(resId)
        }

        /**
         * Builds a new dialog from the current settings without checking them. A dialog with
         * neither title nor message, and no custom view, only fails when it is first created. The
         * same Builder can be reused to create more dialogs.
         */
        fun create(): NormalDialog {
            return NormalDialog(
                context, title, message, positiveText, negativeText, positiveListener,
                negativeListener, bottomListener, titleGravity, messageGravity, isSinglePositiveButton,
                isCancelableOnTouchOutside, isAutoClose,
                horizontalMargin, contentHeight, customerView, type, tagRes, icon, iconWidth, iconHeight
            )
        }

    }

    /**
     * Copies the constructor parameters into the private properties declared above. This block
     * comes last in the class body but still runs during construction, before any call to
     * onCreate.
     */
    init {
        this.title = title
        this.message = message
        this.positiveText = positiveText
        this.negativeText = negativeText
        this.positiveListener = positiveListener
        this.negativeListener = negativeListener
        this.bottomListener = bottomListener
        this.titleGravity = titleGravity
        this.messageGravity = messageGravity
        this.isSinglePositiveButton = isSinglePositiveButton
        this.isCancelableOnTouchOutside = isCancelableOnTouchOutside
        this.isAutoClose = isAutoClose
    }
}
