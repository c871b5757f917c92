/*
 * Shows a bottom sheet in one of two layouts, picked by the type argument: type 1 gives a sheet of
 * user actions (share, block, friend, report, follow, remark name), and any other value gives a
 * plain share sheet. Clicks are passed to whichever listener was set through the setters. Before
 * that, most action items dismiss the dialog, while the share items do not. The user info given to
 * setUserInfo decides which user items are visible and what their labels say. Those labels then
 * decide which callback a later click on that item fires.
 */
package com.fenvolin.feelike.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.utils.NormalUtil
import com.fenvolin.feelike.widget.IconTextItem

class UserShareDialog() : DialogFragment() {
    // Kept in the arguments, so a dialog that the fragment manager recreates shows the same layout.
    val type: Int
        get() = requireArguments().getInt("type")

    /**
     * Callers use this constructor. It only fills the arguments bundle, so the no-argument primary
     * constructor still works when the fragment is recreated. If the no-argument constructor is
     * called directly, there are no arguments, and reading type throws.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * Listeners are nullable. A click that comes before a listener is set still dismisses where
     * the handler does so, but it reports nothing.
     */
    private var listenerShare: OnShareClickListener? = null
    private var listenerMore: OnMoreClickListener? = null
    private var userInfo: UserInfoDetailBean?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A type of 1 inflates the user action layout. Any other value, including 0, inflates the
        // share layout.
        return if (type==1){
            inflater.inflate(R.layout.dialog_user_more,container,false)
        }else{
            inflater.inflate(R.layout.dialog_normal_share, container, false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or it has no effect.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        // Bottom-left gravity with x and y at 0 and the screen width pins the sheet to the bottom
        // edge across its full width.
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        val attr = window?.attributes
        attr?.x = 0
        attr?.y = 0
        attr?.width = DensityUtil.getWindowWidth(context)
        window?.attributes = attr
        // Each branch looks up only ids from the layout that onCreateView inflated for the same
        // type.
        if (type==1){
            requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dismiss()
            }
            // Share items leave the dialog open. Every other item in this branch except these two
            // dismisses it first.
            requireView().findViewById<IconTextItem>(R.id.iconOneShareCircle).setOnClickListener {
                listenerMore?.shareToCircle()
            }
            requireView().findViewById<IconTextItem>(R.id.iconOneShareFriend).setOnClickListener {
                listenerMore?.shareToFriend()
            }
            requireView().findViewById<IconTextItem>(R.id.iconAddBlack).setOnClickListener {
                dismiss()
                val iconTextItem = requireView().findViewById<IconTextItem>(R.id.iconAddBlack)
                // refreshData sets this exact text only for a friend who is not blocked, so that
                // case reports true. The unblock label reports false.
                if (TextUtil.equals(iconTextItem.text,"拉黑")){
                    listenerMore?.onBlackClick(true)
                }else {
                    listenerMore?.onBlackClick(false)
                }
            }
            requireView().findViewById<IconTextItem>(R.id.iconAddFriend).setOnClickListener {
                dismiss()
                val iconTextItem = requireView().findViewById<IconTextItem>(R.id.iconAddFriend)
                // For a friend, refreshData replaces this text, so the click goes to
                // onDeleteFriendClick.
                if (TextUtil.equals(iconTextItem.text,"加好友")){
                    listenerMore?.onAddFriendClick()
                }else {
                    listenerMore?.onDeleteFriendClick()
                }
            }
            requireView().findViewById<IconTextItem>(R.id.iconReport).setOnClickListener {
                dismiss()
                listenerMore?.onReportClick()
            }
            requireView().findViewById<IconTextItem>(R.id.iconFollow).setOnClickListener {
                dismiss()
                val iconTextItem = requireView().findViewById<IconTextItem>(R.id.iconFollow)
                // When follow_id is positive, refreshData sets the unfollow text, so the click
                // goes to onUnFollowClick.
                if (TextUtil.equals(iconTextItem.text,"关注")){
                    listenerMore?.onFollowClick()
                }else {
                    listenerMore?.onUnFollowClick()
                }
            }
            requireView().findViewById<IconTextItem>(R.id.iconRemarkName).setOnClickListener {
                dismiss()
                listenerMore?.onRemarkNameClick()
            }
        }else{
            requireView().findViewById<TextView>(R.id.tvCancel2).setOnClickListener {
                dismiss()
            }
            requireView().findViewById<IconTextItem>(R.id.iconTwoShareCircle).setOnClickListener {
                listenerShare?.shareToCircle()
            }
            requireView().findViewById<IconTextItem>(R.id.iconTwoShareFriend).setOnClickListener {
                listenerShare?.shareToFriend()
            }
        }
        // Applies user info that setUserInfo stored before the view existed. Only the type 1
        // layout shows it.
        if (type==1&&userInfo!=null){
            refreshData()
        }
    }

    /**
     * Needs a non-null userInfo and the type 1 layout. Both callers check for these before
     * calling.
     */
    private fun refreshData() {


        // A friend needs both a positive friend_id and a friend status. With friend_id 0, the
        // block, add-friend and remark items are hidden.
        if (userInfo!!.friend_id>0&&NormalUtil.isFriend(userInfo!!.friend_status)){
            requireView().findViewById<IconTextItem>(R.id.iconAddBlack).visibility=View.VISIBLE
            requireView().findViewById<IconTextItem>(R.id.iconAddFriend).text="删除好友"
            if (userInfo!!.friend_status==NormalUtil.FRIEND_STATUS_BLOCKED){
                requireView().findViewById<IconTextItem>(R.id.iconAddBlack).text="解除拉黑"
            }else{
                requireView().findViewById<IconTextItem>(R.id.iconAddBlack).text="拉黑"
            }
        }else{
            requireView().findViewById<IconTextItem>(R.id.iconAddBlack).visibility=View.GONE
            requireView().findViewById<IconTextItem>(R.id.iconAddFriend).visibility=View.GONE
            requireView().findViewById<IconTextItem>(R.id.iconRemarkName).visibility=View.GONE
        }

        // A follow_id of 0 or less hides the follow item entirely.
        if (userInfo!!.follow_id>0){
            requireView().findViewById<IconTextItem>(R.id.iconFollow).text="取消关注"
        }else{
            requireView().findViewById<IconTextItem>(R.id.iconFollow).visibility=View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the full width again once the dialog starts and keeps the height the window already
        // has.
        if (dialog != null && dialog!!.window != null) {
            dialog?.window?.setLayout(DensityUtil.getWindowWidth(context),
                    dialog?.window!!.attributes.height
            )
        }
    }
    fun setOnShareClickListener(listener: OnShareClickListener){
        listenerShare=listener
    }
    /**
     * Only the type 1 layout reads this listener. Share clicks on that sheet go through it rather
     * than through listenerShare.
     */
    fun setOnMoreClickListener(listener: OnMoreClickListener){
        listenerMore=listener
    }
    fun setUserInfo(user:UserInfoDetailBean){
        userInfo=user
        // Before the view exists, onViewCreated refreshes the data instead
        if (view?.findViewById<TextView>(R.id.tvCancel)!=null){
            refreshData()
        }
    }
    interface OnShareClickListener{
        fun shareToCircle()
        fun shareToFriend()
    }
    /**
     * Extends the share listener, so the share items on the type 1 sheet call the same two
     * methods.
     */
    interface OnMoreClickListener:OnShareClickListener{
        fun onFollowClick()
        fun onUnFollowClick()
        fun onReportClick()
        fun onBlackClick(addBlack:Boolean)
        fun onDeleteFriendClick()
        fun onAddFriendClick()
        fun onRemarkNameClick()
    }
}
