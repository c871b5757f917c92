/*
 * Renders a user's home page as one RecyclerView. Position 0 is a profile header bound from the
 * UserInfoDetailBean passed to setUserInfo, and every later position shows one SimpleDynamicBean
 * from datas, shifted by one for the header. Binding the header fills the nickname, blurred
 * background, avatar, hometown, photo strip, question list, distance/sex/age line, tags, school,
 * education and occupation, and wires buttons that open other activities or dialogs. Content rows
 * pass their clicks to the listener set through setOnDynamicClickListener, except user-detail and
 * publish clicks, which the adapter handles itself. changeDynamic, removeDynamic and setUserInfo
 * update the shared state and trigger redraws, and setViewModel must be called before the remind
 * button does anything.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.getDp
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.recyclerview.BaseRecyclerViewAdapter
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.TextUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.activity.FriendApplyActivity
import com.fenvolin.feelike.activity.UserHomeActivity
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.been.UserPhoto
import com.fenvolin.feelike.circle.OnDynamicClickListener
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.circle.ui.DynamicImageBrowserActivity
import com.fenvolin.feelike.manager.LocationManager
import com.fenvolin.feelike.manager.UserShareDelegate
import com.fenvolin.feelike.message.ChatSettingActivity
import com.fenvolin.feelike.message.ChatSettingActivity2
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.activity.IdCardVerifyActivity
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.utils.StatusBarUtils
import com.fenvolin.feelike.viewbinder.UserHomePhotoAdapter
import com.fenvolin.feelike.viewbinder.UserHomeQuestionAdapter
import com.fenvolin.feelike.viewmodel.UserHomeViewModel
import jp.wasabeef.glide.transformations.BlurTransformation
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_dynamic_list2.view.*
import kotlinx.android.synthetic.main.item_user_home_data.view.*
import kotlinx.android.synthetic.main.view_dialog_user_tag.view.*
import kotlinx.android.synthetic.main.view_hot_tag.view.*

class ComplexAdapter(context: Context) : BaseRecyclerViewAdapter<SimpleDynamicBean, RecyclerView.ViewHolder>(
    context
) {
    // Profile shown in the header. It is null until setUserInfo is called, and while it is null
    // the header bind only wires clicks and adapters. Several click handlers dereference it with
    // !!.
    private var userInfo:UserInfoDetailBean? = null
    private var TYPE_ITEM_HEADER = 0;
    private val TYPE_ITEM_CONTENT = 1;
    // Receives remindQuestion calls from the header; while it is null, tapping the remind button
    // does nothing.
    private var viewModel : UserHomeViewModel? = null
    // Position 0 inflates the profile header layout. Content rows and any unexpected view type
    // both use the dynamic item layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if(viewType==TYPE_ITEM_HEADER){
            var view = inflater.inflate(R.layout.item_user_home_data,parent,false)
            return DynamicHeaderHolder(view)
        } else if(viewType==TYPE_ITEM_CONTENT) {
            var view = inflater.inflate(R.layout.item_dynamic_list2, parent, false)
            return DynamicHolder(view)
        }
        var view = inflater.inflate(R.layout.item_dynamic_list2,parent,false)
        return DynamicHolder(view)
    }

    // One extra slot holds the header, so an empty datas list still gives a count of 1. The header
    // bind relies on this when it treats itemCount <= 1 as having no dynamics.
    override fun getItemCount(): Int {
        return datas.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_ITEM_HEADER
        } else {
            TYPE_ITEM_CONTENT
        }
    }

    @SuppressLint("MissingSuperCall")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is DynamicHolder) {
            // Subtracts one for the header row, so adapter position 3 shows datas[2].
            holder.containerView.dynamicItemView2.setData(datas.get(position-1))
            // A fresh listener is installed on every bind so its callbacks refer to the bean now
            // bound. Most callbacks relay to the adapter-level listener, which may be null.
            holder.containerView.dynamicItemView2.setOnDynamicClickListener(object :OnDynamicClickListener{
                override fun onItemClick(bean: SimpleDynamicBean) {
                    listener?.onItemClick(bean)
                }

                override fun onMoreClick(bean: SimpleDynamicBean) {
                    listener?.onMoreClick(bean)
                }

                override fun onPhotoClick(position: Int, data: List<CommonContentBean>) {
                    listener?.onPhotoClick(position,data)
                }

                override fun onCommentClick(bean: SimpleDynamicBean) {
                    listener?.onCommentClick(bean)
                }

                // Handled here rather than forwarded: it opens the tapped user's home page
                // directly.
                override fun onGoUserDetail(userId: Int) {
                    UserHomeActivity.startAction(context,userId)
                }


                override fun onGoPublishUser(bean: SimpleDynamicBean) {
                    // Asks the server to make the dynamic public using its _id and fuser_id.
                    // Success shows the fixed confirmation toast; otherwise the server's message
                    // is shown with the warning icon.
                    RetrofitManger.getInstance().getService(AppDataService::class.java).publishMe(bean._id, bean.fuser_id)
                        .dispatchDefault()
                        .autoProcess()
                        .subscribe(object : ApiObservable<BaseResult<Any>>() {
                            override fun onResult(result: BaseResult<Any>?) {
                                if (result!!.isSuccess) {
                                    ToastUtils.showToast(
                                        "已公开",
                                        1,
                                        R.mipmap.icon_toast_right
                                    )
                                } else {

                                    ToastUtils.showToast(
                                        result.message,
                                        1,
                                        R.mipmap.icon_toast_warning
                                    )
                                }
                            }
                        })
                }

            })
        } else if(holder is DynamicHeaderHolder){
            // The ivMore click lambda captures this by reference, so setting it to 1 for a
            // disabled account further down changes what the click does, even though the listener
            // is installed first.
            var isDel = 0
            // New photo and question adapters are created on every header bind and filled further
            // down from userBean.
            var adapter = UserHomePhotoAdapter(context)
            holder.containerView.photoRecyclerView.setLayoutManager(LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false))
            holder.containerView.photoRecyclerView.setAdapter(adapter)

            var adapter2 = UserHomeQuestionAdapter(context)
            holder.containerView.recyclerViewQuestion.setLayoutManager(LinearLayoutManager(context))
            holder.containerView.recyclerViewQuestion.setAdapter(adapter2)

            if(userInfo!=null){
                holder.containerView.tv_question_type11.setText(userInfo!!.question_type)
            }


            // For a disabled account the click opens ChatSettingActivity2 with the user id.
            // Otherwise ChatSettingActivity opens with the accid, but only when the _id is
            // positive.
            holder.containerView.ivMore.setOnClickListener {
                if(isDel == 1){
                    ChatSettingActivity2.startAction(context, userInfo!!._id)
                    return@setOnClickListener
                }
                if(userInfo !=null  && userInfo!!._id>0){
                    ChatSettingActivity.startAction2(context,userInfo!!.accid)
                }
            }
            // Precondition: the adapter's context must be an Activity, or this cast throws.
            holder.containerView.ivBack.setOnClickListener {
                (context as Activity).finish()
            }
            // Created on the first share tap and then kept for later taps on this bind's listener.
            var umShareDelegate: UserShareDelegate? = null
            holder.containerView.ivShare.setOnClickListener{
                if(umShareDelegate==null){
                    umShareDelegate= UserShareDelegate()
                }
            }
            // Moves the top bar down by the status bar height so that it starts below the status
            // bar.
            var statusHeight = StatusBarUtils.getStatusBarHeight(context)

            Log.i("*** Tavrin :: ", "StatusBar Height= " + statusHeight + " , TitleBar Height = " + statusHeight);

            var params =  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, statusHeight, 0, 0)
            holder.containerView.llTopBar.layoutParams = params

            holder.containerView.tvRemindQuestion.setOnClickListener {
                viewModel?.remindQuestion(userInfo!!._id)
            }

            // The tag row's more action opens the full tag dialog built from userInfo.labels.
            holder.containerView.llTags.setOnMoreClickListener {
                showTagsView()
            }
            // Tapping the question area runs the identification checks in onAddFriendClick before
            // any friend application can start.
            holder.containerView.ll_question.setOnClickListener {
                onAddFriendClick()
            }
            // Opens the image browser on a one-item list that holds the head URL, starting at
            // index 0. A null head_url is passed through as that item's content.
            holder.containerView.ivUserAvatar.setOnClickListener {
                var list: ArrayList<CommonContentBean> = ArrayList()
                var item: CommonContentBean = CommonContentBean()
                item.content = userInfo?.head_url
                list.add(item)
                DynamicImageBrowserActivity.actionStart(context as Activity, list, 0 ,false)
            }
            if(userInfo!=null){
                val userBean = userInfo!!
                // Ids -2 and -3 make setUserDisable collapse the header, with the message chosen
                // by which id it is. The bind then returns before any profile field below is
                // filled.
                if(userBean._id == -2 || userBean._id == -3) {
                    //已注销 或者已封禁
                    setUserDisable(if(userBean._id == -2) "该用户已被封禁" else "该用户已注销" , holder)
                    isDel = 1
                    return
                }


                val myInfo = UserInfoManager.getInstance().myInfo;
                // The more button is hidden when viewers look at their own profile.
                if(myInfo._id == userBean._id){
                    holder.containerView.ivMore.visibility = View.GONE
                }else{
                    holder.containerView.ivMore.visibility = View.VISIBLE
                }

                // itemCount includes the header, so <= 1 means datas is empty and the placeholder
                // appears. Its text depends on whether the viewed id equals the logged-in user's
                // id.
                if(itemCount<=1){
                    holder.containerView.llNoDynimic.visibility = View.VISIBLE
                    var get_id =  -1
                    if(userInfo!!._id>0) {
                        get_id = userInfo!!._id
                    } else {
                        get_id = userInfo!!._id
                    }

                    if(get_id == UserInfoManager.getInstance().myInfo._id){
                        holder.containerView.tvNoDynimic.setText("你还没有动态哦~")
                    }else{
                        holder.containerView.tvNoDynimic.setText("Ta还没有动态哦~")
                    }
                }else{
                    holder.containerView.llNoDynimic.visibility = View.GONE
                }
                // Passes the user's recommend_open flag to the photo adapter before its data is
                // set below.
                adapter.setRecommendOpen(userBean.recommend_open)
                //设置昵称
                var friend_remark_name: String? = userBean.friend_remark_name
                // The display name falls back from friend_remark_name to name and then to
                // nick_name, each replacing the previous one when that is null or empty.
                if(friend_remark_name == null || friend_remark_name!!.isEmpty()){
                    friend_remark_name = userBean.name
                }
                if(friend_remark_name  == null || friend_remark_name!!.isEmpty()){
                    friend_remark_name = userBean.nick_name
                }
                holder.containerView.tvUserName.text = friend_remark_name
                val options = RequestOptions()

                // headImgType becomes 1 only for a non-empty head_url that ends in neither
                // /boy.png nor /girl.png. Those two and an empty URL get the default background
                // with no foreground, and the lv_user_bg layer is hidden.
                var headImgType = 0
                if (!userBean.head_url.isNullOrEmpty()
                    && !userBean.head_url.endsWith("/boy.png")
                    && !userBean.head_url.endsWith("/girl.png")) {
                    headImgType = 1
                }

                if (headImgType == 0) {
                    holder.containerView.lv_user_bg.visibility = View.GONE
                    holder.containerView.ivBg.setImageResource(R.mipmap.bg_user_default)
                    holder.containerView.ivBg.foreground = null
                } else {
                    holder.containerView.lv_user_bg.visibility = View.VISIBLE

                    // The background loads the head URL with the _400 suffix, center-cropped and
                    // blurred with radius 25 and sampling 30.
                    Glide.with(context).load(userBean.head_url+"_400").apply(RequestOptions.centerCropTransform()).apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(25, 30)
                        )
                    ).into(holder.containerView.ivBg)
                }

                // The avatar uses the _100 URL suffix. Sex 2 picks the female default as
                // placeholder and error image, and any other value picks the male one.
                if(userBean.sex == 2){
                    ImageLoaderUtil.with().loadImage(context,holder.containerView.ivUserAvatar,userBean.head_url+"_100",R.mipmap.image_avater_default_female,R.mipmap.image_avater_default_female)
                }else{
                    ImageLoaderUtil.with().loadImage(context,holder.containerView.ivUserAvatar,userBean.head_url+"_100",R.mipmap.image_avater_default_male,R.mipmap.image_avater_default_male)
                }

                // Hometown needs a non-empty city other than the dash. The province is prefixed
                // with a space when it is present, and any other case shows the not-filled
                // placeholder.
                if(TextUtil.isNotEmpty(userBean.hometown_city)&& !userBean.hometown_city.equals("—")){
                    if(TextUtil.isNotEmpty(userBean.hometown_province)){
                        holder.containerView.tvHome.text = "${userBean.hometown_province} ${userBean.hometown_city}"
                    }else{
                        holder.containerView.tvHome.text = "${userBean.hometown_city}"
                    }
                }else{
                    holder.containerView.tvHome.text = "未填写"
                }
                if(TextUtil.isNotEmpty(userBean.introduce_oneself_to)){
                    holder.containerView.tvIntroduction.text = "${userBean.introduce_oneself_to}"
                }else{
                    holder.containerView.tvIntroduction.text = ""
                }

                // Certified photos are inserted at the front, so they end up in reverse album
                // order ahead of the rest, which keep their order. For example, album [A
                // certified, B, C certified] becomes [C, A, B].
                if(userBean.album ==null || userBean.album.isEmpty()){
                    holder.containerView.photoRecyclerView.visibility = View.GONE
                }else{
                    holder.containerView.photoRecyclerView.visibility = View.VISIBLE
                    var certifiedList: ArrayList<UserPhoto> = ArrayList<UserPhoto>()
                    for (photo in userBean.album) {
                        if(photo.is_certified == 1){
                            certifiedList.add(0, photo)
                        }else{
                            certifiedList.add(photo)
                        }
                    }
                    adapter.setData(certifiedList)
                }

                if (userBean.isIdCardIndetify && userBean.isEducationIdentify) {
                    holder.containerView.iv_auth.setBackgroundResource(R.mipmap.ic_auth)
                } else {
                    holder.containerView.iv_auth.setBackgroundResource(R.mipmap.ic_no_auth)
                }

                // Only each question's content text is passed on. An empty list shows the
                // no-question views and hides the question list instead.
                val questionList = ArrayList<String>()
                if (userBean.questions != null && userBean.questions.size > 0) {
                    for ((i, item) in userBean.questions.withIndex()) {
                        questionList.add("${item.content}")
                    }
                }
                if (questionList.size == 0) {
                    holder.containerView.llNoQuestion.visibility = View.VISIBLE
                    holder.containerView.recyclerViewQuestion.visibility = View.GONE
                    holder.containerView.v_no_question.visibility = View.VISIBLE
                } else {
                    holder.containerView.v_no_question.visibility = View.INVISIBLE
                    holder.containerView.llNoQuestion.visibility = View.GONE
                    holder.containerView.recyclerViewQuestion.visibility = View.VISIBLE
                    adapter2.setData(questionList)
                }

                //设置距离/性别/年龄/星座
                val stb = StringBuilder()

                // Distance is prepended only when the user has a non-zero coordinate, a current
                // location is known and the profile is not the viewer's own. DistanceUtil returns
                // meters: 523.4 becomes "523.0 m, ", and 2360 becomes 2.36 km, rounded half-up to
                // "2.4 km, ".
                if(userBean.last_update_dimension!=0.0 || userBean.last_update_longitude!=0.0) {
                    if (LocationManager.getInstance().currentLocation != null) {
                        val myInfo = UserInfoManager.getInstance().myInfo
                        if (myInfo._id != userBean._id) {
                            val instance: LocationManager = LocationManager.getInstance()
                            val location = instance.currentLocation
                            val distance = DistanceUtil.getDistance(
                                LatLng(location.latitude, location.longitude),
                                LatLng(userBean.last_update_dimension, userBean.last_update_longitude))
                            if (distance < 1000) {
                                stb.append(BigDecimal(distance).setScale(0, RoundingMode.HALF_UP).toDouble()).append(" m, ")
                            } else {
                                val kiloMetre = distance / 1000
                                stb.append(BigDecimal(kiloMetre).setScale(1, RoundingMode.HALF_UP).toDouble()).append(" km, ")
                            }
                        }
                    }
                }

                // The rest is the city, a newline, then sex, age, and optional constellation and
                // height, separated by slashes. Sex 2 is labelled female, and any other value
                // male.
                stb.append(userBean.city).append("\n")
                if(userBean.sex == 2) {
                    stb.append("女 ")
                }else{
                    stb.append("男 ")
                }
                stb.append("/ ").append(userBean.age).append("岁")
                if(TextUtil.isNotEmpty(userBean.constellation)){
                    stb.append(" / ").append(userBean.constellation)
                }
                if(userBean.height > 0){
                    stb.append(" / ").append(userBean.height).append("cm")
                }

                // Enlarges the distance prefix to 45 px. The span runs from 0 up to the unit,
                // found first as km and otherwise as the first m, and only when that index lies
                // between 1 and 14. For "2.4 km, ..." index1 is 4, so "2.4 " is enlarged. For
                // "523.0 m, ..." the km search fails and index2 is 6.
                var userInfo1: SpannableStringBuilder? = SpannableStringBuilder(stb.toString())
                val index1 = userInfo1!!.indexOf("km")
                if (index1 > 0 && index1 < 15) {
                    userInfo1!!.setSpan(AbsoluteSizeSpan(45), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    val index2 = userInfo1!!.indexOf("m")
                    if (index2 > 0 && index2 < 15) {
                        userInfo1!!.setSpan(AbsoluteSizeSpan(45), 0, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }


                holder.containerView.tvInfo.text = userInfo1
                // Profiles with labels get a 340dp head area to fit the tag row; without labels it
                // is 294dp.
                if (userBean.labels != null && userBean.labels.size > 0) {
                    holder.containerView.llTags.setData(userBean.labels)
                    var headParams = holder.containerView.rl_head_area.layoutParams
                    headParams.height = DensityUtil.dp2px(340f)
                    holder.containerView.rl_head_area.layoutParams = headParams
                } else {
                    var headParams = holder.containerView.rl_head_area.layoutParams
                    headParams.height = DensityUtil.dp2px(294f)
                    holder.containerView.rl_head_area.layoutParams = headParams
                }

                if(TextUtil.isNotEmpty(userBean.school)){
                    holder.containerView.tvSchool.text = userBean.school
                }else{
                    holder.containerView.tvSchool.text = "未填写"
                }
                // The education text depends on home_show_status. A status of 1 shows
                // eduction_time followed by education, 2 shows education alone, and any other
                // value shows the placeholder. In the first two cases, graduate_status is appended
                // after a space unless it equals the graduated value.
                if(TextUtil.isNotEmpty(userBean.education)){
                    if(TextUtils.isEmpty(userBean.eduction_time)){
                        holder.containerView.tvEducation.text = userBean.education
                    }else{
                        holder.containerView.tvEducation.text = userBean.eduction_time + userBean.education
                    }

                    if (userBean.home_show_status == 1) {
                        if (userBean.graduate_status.equals("毕业")) {
                            holder.containerView.tvEducation.text = userBean.eduction_time + userBean.education
                        } else {
                                holder.containerView.tvEducation.text = userBean.eduction_time + userBean.education + " " + userBean.graduate_status
                        }


                    } else if (userBean.home_show_status == 2) {
                        if (userBean.graduate_status.equals("毕业")) {
                            holder.containerView.tvEducation.text = userBean.education
                        } else {
                            holder.containerView.tvEducation.text = userBean.education + " " + userBean.graduate_status
                        }
                    } else {
                        holder.containerView.tvEducation.text = "未填写"
                    }
                }else{
                    holder.containerView.tvEducation.text = "未填写"
                }
                if(TextUtil.isNotEmpty(userBean.occupation)){
                    // Strips dash fillers from occupation in place on the shared userInfo object.
                    // The check below therefore sees an occupation that may now be empty, and
                    // later binds see the cleaned value.
                    userBean.occupation = userBean.occupation.replace("— —", "").replace(" —", "")
                }
                if(TextUtil.isNotEmpty(userBean.occupation)){
                    holder.containerView.tvProfession.text = userBean.occupation
                }else{
                    holder.containerView.tvProfession.text = "未填写"
                }

                // Own profile only: empty intro and question views get hints addressed to the
                // viewer, and the remind button is hidden.
                if(userBean._id == UserInfoManager.getInstance().myInfo._id){
                    if(TextUtil.isEmpty(holder.containerView.tvIntroduction.text)){
                        holder.containerView.tvIntroduction.hint = "你还没有自我介绍哦~"
                    }
                    if(userBean.questions == null || userBean.questions.size <=0){
                        holder.containerView.tvNoQuestion.text = "你还没有试题哦~"
                    }
                    holder.containerView.tvRemindQuestion.visibility = View.GONE
                }
            }

        }
    }

    // Collapses the header for a disabled account. It sets the head area to 270dp, shows the
    // unknown avatar, and hides the auth icon, the photos, the base info, intro, question and
    // dynamic sections, and the blurred layer.
    private fun setUserDisable(msg: String?, holder: DynamicHeaderHolder) {
        holder.containerView.rl_head_area.layoutParams.height = DensityUtil.dp2px(270f)
        holder.containerView.ivUserAvatar.setImageResource(R.mipmap.unknown_head)
        holder.containerView.iv_auth.visibility = View.GONE
        holder.containerView.photoRecyclerView.visibility = View.GONE
        holder.containerView.ll_base.visibility = View.GONE
        holder.containerView.ll_introduce.visibility = View.GONE
        holder.containerView.ll_question.visibility = View.GONE
        holder.containerView.v_no_question.visibility = View.GONE
        holder.containerView.recyclerViewQuestion.visibility = View.GONE
        holder.containerView.llNoDynimic.visibility = View.GONE
        holder.containerView.ll_dynic.visibility = View.GONE
        holder.containerView.lv_user_bg.visibility = View.GONE
    }

    // Builds a dialog that lists every label of userInfo as a 30dp-high tag with a 6dp right
    // margin and an 8dp bottom margin. With no userInfo or no labels the dialog opens empty.
    // Touching outside does not dismiss it; only the close icon does.
    fun showTagsView() {
        var dialogView = LayoutInflater.from(context).inflate(R.layout.view_dialog_user_tag, null)
        var ivClose = dialogView.ivClose
        var flexboxLayout = dialogView.flTag
        flexboxLayout.removeAllViews()
        userInfo?.let {
            it.labels?.let {
                for (labelBean in it) {
                    var height = 30.getDp()
                    var margins = 6.getDp()
                    var layoutParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,height)
                    layoutParams.setMargins(0,0,margins, 8.getDp())
                    var tagView = LayoutInflater.from(context).inflate(R.layout.view_hot_tag, null)
                    tagView.tvHotTag.text = labelBean.value
                    flexboxLayout.addView(tagView,layoutParams)
                }
            }
        }
        var tipDialog = NormalDialog.Builder(context)
            .contentView(dialogView)
            .isCancelableOnTouchOutside(false)
            .create()

        ivClose.setOnClickListener { tipDialog?.dismiss() }

        tipDialog.show()
    }

    // Checks the viewer before a friend application, and the viewer needs both ID-card and
    // education identification. If the target's question_option is 1, live identification is also
    // required, with a different notice while it is pending; otherwise FriendApplyActivity starts
    // for the target id. userInfo must be set before this runs.
    fun onAddFriendClick() {
        val myInfo = UserInfoManager.getInstance().myInfo
        if (myInfo.isIdCardIndetify && myInfo.isEducationIdentify) {
            if (userInfo!!.question_option == 1) {
                val myInfo1 = UserInfoManager.getInstance().myInfo;
                if (myInfo1.isLiveIdentify) {
                    FriendApplyActivity.startAction(context, userInfo!!._id)
                } else {
                    if(myInfo1.isLiveIdentify_ing){
                        NormalDialog.Builder(context)
                            .isCancelableOnTouchOutside(false)
                            .setType(2)
                            .singlePositiveButton(true)
                            .positiveText("知道了")
                            .positiveListener(View.OnClickListener { })
                            .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                            .message("您的封面照正在认证中，对方暂不接受未进行封面照认证的用户答题。")
                            .create()
                            .show()
                    }else {
                        NormalDialog.Builder(context)
                            .setType(2)
                            .isCancelableOnTouchOutside(false)
                            .singlePositiveButton(true)
                            .positiveText("知道了")
                            .positiveListener(View.OnClickListener { })
                            .setIcon(R.mipmap.icon_dialog_no_photo, 80.getDp(), 80.getDp())
                            .message("对方暂不接受未进行封面照认证的用户答题。")
                            .create()
                            .show()
                    }
                }
            } else {
                FriendApplyActivity.startAction(context, userInfo!!._id)
            }
        } else {
            val userInfo = UserInfoManager.getInstance().myInfo;
            // The wait notice appears only when both reviews are pending. Any other mix leads to
            // the dialog that offers IdCardVerifyActivity.
            if(userInfo.isIdCradIndetify_ing && userInfo.isEducationIdentify_ing){
                var notify = NormalDialog.Builder(context)
                    .setType(2)
                    .isCancelableOnTouchOutside(false)
                    .singlePositiveButton(true)
                    .positiveText("知道了")
                    .positiveListener(View.OnClickListener {
                    })
                    .setIcon(R.mipmap.icon_tip_education, 72.getDp(), 66.getDp())
                    .message("您的身份和学历认证正在审核中，审核通过后即可开始交友。")
                    .create()

                notify.show()
            }else {
                var notify = NormalDialog.Builder(context)
                    .setType(2)
                    .isCancelableOnTouchOutside(false)
                    .negativeText("暂不认证")
                    .negativeListener(
                        View.OnClickListener {
                        }
                    )
                    .positiveText("立即认证")
                    .positiveListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            IdCardVerifyActivity.startAction(context)
                        }
                    })
                    .setIcon(R.mipmap.icon_tip_education, 72.getDp(), 66.getDp())
                    .message("为打造真实、安全、优质的交友平台，Feelike要求每位用户完成身份和学历双重认证。")
                    .create()
                notify.show()
            }
        }
    }

    // Holder for content rows. LayoutContainer lets the synthetic view accessors be used on
    // containerView.
    inner class DynamicHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    // Receives the clicks passed on from content rows; while it is null, those clicks are dropped.
    private var listener:OnDynamicClickListener? = null

    fun setOnDynamicClickListener(listener:OnDynamicClickListener){
        this.listener = listener
    }

    // This replaces every item whose _id matches and notifies at its adapter position, one past the header.
    fun changeDynamic(bean: SimpleDynamicBean?){
        if(bean == null || datas == null) return
        if(datas.isEmpty()) return

        datas.forEachIndexed { index, simpleDynamicBean ->
            if(bean._id == simpleDynamicBean._id ){
                datas.set(index,bean)
                notifyItemChanged(index + 1)
            }
        }
    }
    private var headColor: Int = 0

    fun getHeaderColor(): Int {
        return headColor
    }

    fun removeDynamic(bean: SimpleDynamicBean?){
        var index = -1
        if(bean == null || datas == null) return
        if(datas.isEmpty()) return
        // When several items share the _id, index ends at the last match and only that item is
        // removed. The whole list is then redrawn.
        datas.forEachIndexed { i, simpleDynamicBean ->
            if(bean._id == simpleDynamicBean._id ){
                index = i
            }
        }
        if(index >= 0){
            datas.removeAt(index)
            notifyDataSetChanged()
        }
    }

    // Replaces the header profile and redraws all rows, so the header binds again from the new
    // value.
    fun setUserInfo(userInfo: UserInfoDetailBean?) {
        this.userInfo = userInfo
        notifyDataSetChanged()

    }

    fun setViewModel(viewModel: UserHomeViewModel) {
        this.viewModel = viewModel
    }
}
