/*
 * Shows and edits the user's cover photo and up to five album photos, and each change goes through
 * a server call. getMyPhotos fetches the current state on start and again each time BaseSdk
 * reports that the user has loaded. setImageViewData then redraws the cover area rlPhoto, fills
 * the slots iv1 to iv5, records each slot's photo id and rebuilds imageComment, the list that
 * previews open from. Taps and long presses read this state to choose between preview, picking,
 * cropping, uploading, review and deletion, and several successful calls fetch again so the screen
 * matches the server. A separate MyPhotoListView, photoView, is updated by the add, delete and
 * review handlers.
 */
package com.fenvolin.feelike.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.mimeren.basemodule.BaseSdk
import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.image.select_photo.cropimage.CropImageActivity
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.ui.BaseActivity
import com.mimeren.basemodule.utils.DensityUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.widget.CornerImageView
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.MyPhotosResult
import com.fenvolin.feelike.been.NormalAddResult
import com.fenvolin.feelike.been.NormalResult
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.ui.DynamicImageBrowserActivity
import com.fenvolin.feelike.manager.FileUploadManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.ui.dialog.NormalDialog
import com.fenvolin.feelike.user.MyPhotoListView
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.fenvolin.feelike.widget.dialog.LoadingDialog
import com.fenvolin.feelike.widget.dialog.PhotoAuthProcessDialog
import com.fenvolin.feelike.widget.dialog.PhotoProcessDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.yanzhenjie.album.AlbumFile

/**
 * As the picker's SelectAlbumListener, this class only gets the single-photo picks made from the
 * cover area, and onAction passes them on to cropping. Other picks use their own listeners.
 */
class MyPhotoActivity2 : BaseActivity(),
    MyPhotoListView.OnActionListener, PhotoSelectUtil.SelectAlbumListener {

    /**
     * Server _id of the album photo drawn in slot iv1; iv2_id to iv5_id below do the same for
     * their slots. The value 0 marks an empty slot, where a tap adds photos and a long press does
     * nothing. setImageViewData resets all five to 0 before filling them, and delPhoto compares a
     * deleted id against them to find its slot.
     */
    private var iv1_id = 0
    private var iv2_id = 0
    private var iv3_id = 0
    private var iv4_id = 0
    private var iv5_id = 0
    private var isShowTip = 0
    /**
     * Review state of the cover, copied from life_photo.certification_status on each fetch.
     * setImageViewData draws 0 as the upload prompt, 2 as rejected or fallen back to the cover in
     * use, 3 as "审核中" and any other value as the accepted cover. The rlPhoto tap and long press
     * branch on it, and the long-press dialog and cancelVerify also change it locally.
     */
    var certification_status = 1
    /**
     * Selection list handed to the multi-photo picker in onAddPhoto, which clears it first;
     * onAddMoreClick appends its single pick to it. Nothing in this class assigns it, so both uses
     * allow it to be null.
     */
    var photosData: ArrayList<AlbumFile>? = null
    /**
     * using_life_photo_url from the last fetch, the cover still in use. When it is non-empty, a
     * rejected cover can fall back to it. cancelVerify picks status 2 over 0 whenever it is
     * non-null.
     */
    var curPassLifeUrl: String? = null
    /**
     * Created on the first showDialog call and reused after that; until then hideDialog does
     * nothing.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Items handed to DynamicImageBrowserActivity by onDetail, rebuilt by each setImageViewData:
     * the cover entry first when there is one, then the album photos in slot order, so
     * onDetail(photoBase + k) opens the photo drawn in slot k + 1. Its size also limits how many
     * photos onAddPhoto lets the user pick.
     */
    private val imageComment: ArrayList<CommonContentBean> = ArrayList()

    /**
     * Index in imageComment of the first album photo: 1 when a cover entry precedes it, else 0.
     */
    private var photoBase = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_my_photo2
    }

    /**
     * Sizes the cover and slots and binds their clicks. It also registers with BaseSdk so that
     * loadUserSuccess can fetch again; onDestroy removes that registration.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvBarTitle).text = "我的相册"
        findViewById<TextView>(R.id.tvBarRightText).text = "我的封面"
        findViewById<TextView>(R.id.tvBarRightText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBarRightText).setOnClickListener {
            MyCoverActivity.startAction(this)
        }

        initImageSize()

        bindClick()

        BaseSdk.addCommonListener(this)
    }

    fun bindClick(){
        findViewById<RelativeLayout>(R.id.rlPhoto).setOnClickListener {
            // Trace: status 0, or status 2 with no cover in use to fall back on, opens the
            // single-photo picker. Status 1 or 3 previews imageComment[0]. With status 2 and a
            // cover in use, the picker opens only while the "审核未通过" label is visible, which is
            // before the rejection notice is dismissed; otherwise the tap previews the cover.
            if (certification_status != 0 && (certification_status != 2 || !TextUtils.isEmpty(curPassLifeUrl))) {
                if (certification_status == 2 && !TextUtils.isEmpty(curPassLifeUrl)) {
                    if (findViewById<TextView>(R.id.tvPhotoType).text=="审核未通过" && findViewById<TextView>(R.id.tvPhotoType).visibility == View.VISIBLE){
                        PhotoSelectUtil.openSinglePhotoAlbum(this, true, this)
                    } else {
                        onDetail(0)
                    }
                } else {
                    onDetail(0)
                }
            } else {
                PhotoSelectUtil.openSinglePhotoAlbum(this, true, this)
            }
        }

        // Only a status-2 cover with a cover in use reacts to a long press. The press is always
        // consumed (true), so no click follows it.
        findViewById<RelativeLayout>(R.id.rlPhoto).setOnLongClickListener {
            if (certification_status == 2 && !TextUtils.isEmpty(curPassLifeUrl)) {
                PhotoAuthProcessDialog
                    .Builder(this@MyPhotoActivity2)
                    .setOnSelectListener(object :
                        PhotoAuthProcessDialog.BindClickListener {
                        override fun select() {
                            // The status becomes 3 as soon as this option is chosen, before the
                            // confirmation below is answered. From then on a tap on rlPhoto
                            // previews instead of picking, until cancelVerify succeeds or the next
                            // fetch overwrites the status.
                            certification_status = 3
                            NormalDialog.Builder(this@MyPhotoActivity2)
                                .message("是否取消审核")
                                .singlePositiveButton(false)
                                .negativeText("否")
                                .positiveText("是")
                                .positiveListener(View.OnClickListener {
                                    cancelVerify()
                                }).create().show()
                        }
                    })
                    .build().show()
            }

            return@setOnLongClickListener true
        }

        // A slot that holds a photo opens the preview at photoBase plus its offset; an empty slot
        // starts adding photos. Its long press goes to onDelIv. Example: with a cover present,
        // photoBase is 1, so a tap on iv3 previews imageComment[3].
        findViewById<CornerImageView>(R.id.iv1).setOnClickListener {
            if (iv1_id > 0) {
                onDetail(photoBase)
            } else {
                onAddPhoto()
            }
        }
        findViewById<CornerImageView>(R.id.iv1).setOnLongClickListener {
            onDelIv(iv1_id)
            return@setOnLongClickListener true
        }
        findViewById<CornerImageView>(R.id.iv2).setOnClickListener {
            if (iv2_id > 0) {
                onDetail(photoBase + 1)
            } else {
                onAddPhoto()
            }
        }
        findViewById<CornerImageView>(R.id.iv2).setOnLongClickListener {
            onDelIv(iv2_id)
            return@setOnLongClickListener true
        }
        findViewById<CornerImageView>(R.id.iv3).setOnClickListener {
            if (iv3_id > 0) {
                onDetail(photoBase + 2)
            } else {
                onAddPhoto()
            }
        }
        findViewById<CornerImageView>(R.id.iv3).setOnLongClickListener {
            onDelIv(iv3_id)
            return@setOnLongClickListener true
        }
        findViewById<CornerImageView>(R.id.iv4).setOnClickListener {
            if (iv4_id > 0) {
                onDetail(photoBase + 3)
            } else {
                onAddPhoto()
            }
        }
        findViewById<CornerImageView>(R.id.iv4).setOnLongClickListener {
            onDelIv(iv4_id)
            return@setOnLongClickListener true
        }
        findViewById<CornerImageView>(R.id.iv5).setOnClickListener {
            if (iv5_id > 0) {
                onDetail(photoBase + 4)
            } else {
                onAddPhoto()
            }
        }
        findViewById<CornerImageView>(R.id.iv5).setOnLongClickListener {
            onDelIv(iv5_id)
            return@setOnLongClickListener true
        }
    }

    fun initImageSize() {
        // All five slots start hidden, and setImageViewData decides which ones to show.
        findViewById<CornerImageView>(R.id.iv1).visibility = View.INVISIBLE
        findViewById<CornerImageView>(R.id.iv2).visibility = View.INVISIBLE
        findViewById<CornerImageView>(R.id.iv3).visibility = View.INVISIBLE
        findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
        findViewById<CornerImageView>(R.id.iv5).visibility = View.INVISIBLE

        // Slot side = (window width − 2 × 12dp margins − 2 × 6dp gaps) / 3, in whole pixels. At
        // 1080 px wide and 3 px per dp: (1080 − 72 − 36) / 3 = 324. Each slot is then 324 px
        // square, and the cover is 2 × 324 + 18 = 666 px.
        val ivW =
            ((DensityUtil.getWindowWidth(this) - DensityUtil.dp2px(12f) * 2) - DensityUtil.dp2px(6f) * 2) / 3
        findViewById<RelativeLayout>(R.id.rlPhoto).run {
            val lp = this.layoutParams
            // The cover spans two slot widths plus the gap between them, and its height equals its
            // width.
            lp.width = ivW * 2 + DensityUtil.dp2px(6f)
            lp.height = lp.width
            this.layoutParams = lp
        }
        findViewById<CornerImageView>(R.id.iv1).run {
            val lp = this.layoutParams
            lp.width = ivW
            lp.height = ivW
            this.layoutParams = lp
        }
        findViewById<CornerImageView>(R.id.iv2).run {
            val lp = this.layoutParams
            lp.width = ivW
            lp.height = ivW
            this.layoutParams = lp
        }
        findViewById<CornerImageView>(R.id.iv3).run {
            val lp = this.layoutParams
            lp.width = ivW
            lp.height = ivW
            this.layoutParams = lp
        }
        findViewById<CornerImageView>(R.id.iv4).run {
            val lp = this.layoutParams
            lp.width = ivW
            lp.height = ivW
            this.layoutParams = lp
        }
        findViewById<CornerImageView>(R.id.iv5).run {
            val lp = this.layoutParams
            lp.width = ivW
            lp.height = ivW
            this.layoutParams = lp
        }
    }

    /**
     * Ids of 0 or less come from empty slots and are ignored, so a long press on an add button or
     * a blank slot shows no dialog.
     */
    fun onDelIv(_id: Int) {
        if (_id > 0) {
            PhotoProcessDialog
                .Builder(this)
                .setOnSelectListener(object :
                    PhotoProcessDialog.BindClickListener {
                    override fun select(action: Boolean) {
                        delPhoto(_id)
                    }
                })
                .build().show()
        }
    }

    /**
     * Both the first load and each BaseSdk user-loaded callback fetch the full photo state again.
     */
    override fun initData() {
        getMyPhotos()
    }

    override fun loadUserSuccess() {
        getMyPhotos()
    }

    /**
     * Needs API 23 because it sets View.foreground. It clears imageComment and draws the cover
     * according to its status. It then fixes photoBase and refills the five slots together with
     * their ids and preview entries.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun setImageViewData(data: MyPhotosResult) {
        imageComment.clear()

        // Stored before the status branches, so the rlPhoto handlers and cancelVerify use the same
        // fallback URL as the branches below.
        curPassLifeUrl = data.using_life_photo_url

        // A cover record adds the first imageComment entry and loads the "_400" variant of its
        // image. The status branches below may replace both the image and that entry's content.
        if (data.life_photo != null) {
            findViewById<RelativeLayout>(R.id.rlPhoto).setBackgroundResource(R.drawable.shape_iv_photo_not_verify)
            findViewById<RelativeLayout>(R.id.rlPhoto).setPadding(0, 0, 0, 0)
            val lifePhotoItem = CommonContentBean()
            lifePhotoItem.content = data.life_photo.content
            imageComment.add(lifePhotoItem)
            ImageLoaderUtil.with().loadImage(
                this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                data.life_photo.content + "_400"
            )

            // Taken from every fetched cover, so any local change made by the long-press dialog or
            // cancelVerify lasts only until the next fetch.
            certification_status = data.life_photo.certification_status

            when {
                // Status 2 with showPhotoNoPass on: the rejection is shown once for each cover
                // content. The notice key (content + "_notice") is set before the dialog opens, so
                // later fetches go to the else branch below even if the dialog was never
                // dismissed. Only the dialog's button sets the ok key.
                data.life_photo.certification_status == 2 -> if (UserInfoManager.getInstance().showPhotoNoPass){
                    if (!UserInfoManager.getInstance().getShowPhotoNoPassOk(data.life_photo.content) && !UserInfoManager.getInstance().getShowPhotoNoPassNotice(data.life_photo.content+"_notice")){
                        findViewById<TextView>(R.id.tvPhotoType).text = "审核未通过"
                        findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.WHITE)
                        findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_white)
                        findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                        findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                        findViewById<CornerImageView>(R.id.ivPhoto).foreground =resources?.getDrawable( R.drawable.phone_upload_gradient)
                        // Set before show(), so a fetch while the dialog is open, or after leaving
                        // without tapping it, does not open a second one.
                        UserInfoManager.getInstance().setShowPhotoNoPassNotice(data.life_photo.content+"_notice",true)
                        NormalDialog.Builder(this@MyPhotoActivity2)
                            .isCancelableOnTouchOutside(false)
                            .message("您的封面照审核未通过，首页将继续保持原有封面照。")
                            .singlePositiveButton(true)
                            .positiveText("我知道了")
                            .positiveListener(
                                View.OnClickListener {
                                    // On dismissal the cover area falls back to the cover in use,
                                    // or to the upload prompt when there is none.
                                    UserInfoManager.getInstance().setShowPhotoNoPassOk(data.life_photo.content,true)
                                    if (!TextUtils.isEmpty(data.using_life_photo_url)) {
                                        ImageLoaderUtil.with().loadImage(
                                            this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                                            data.using_life_photo_url + "_400"
                                        )
                                        findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                                        findViewById<TextView>(R.id.tvPhotoType).visibility = View.GONE
                                        findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.VISIBLE
                                        findViewById<RelativeLayout>(R.id.rlPhoto).setPadding(10, 10, 10, 10)
                                        findViewById<RelativeLayout>(R.id.rlPhoto).setBackgroundResource(R.drawable.shape_iv_photo_verify_null)
                                        // The preview entry now points at the cover in use, so a
                                        // later tap on rlPhoto previews that image and not the
                                        // rejected one.
                                        lifePhotoItem.content = data.using_life_photo_url
                                        findViewById<TextView>(R.id.tvPhotoType).text = ""
                                    }else{
                                        findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                                        findViewById<TextView>(R.id.tvPhotoType).text = "上传封面照"
                                        ImageLoaderUtil.with().loadImage(
                                            this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                                            ""
                                        )
                                        findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
                                        findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
                                        findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                                        findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                                    }
                                }).create().show()
                    }else{
                        // Notice already shown: draw the cover in use at once, or the upload
                        // prompt when there is none. No dialog is shown.
                        if (!TextUtils.isEmpty(data.using_life_photo_url)) {
                            ImageLoaderUtil.with().loadImage(
                                this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                                data.using_life_photo_url + "_400"
                            )
                            findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                            findViewById<TextView>(R.id.tvPhotoType).visibility = View.GONE
                            findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.VISIBLE
                            lifePhotoItem.content = data.using_life_photo_url
                            findViewById<TextView>(R.id.tvPhotoType).text = ""
                            findViewById<RelativeLayout>(R.id.rlPhoto).setPadding(10, 10, 10, 10)
                            findViewById<RelativeLayout>(R.id.rlPhoto).setBackgroundResource(R.drawable.shape_iv_photo_verify_null)
                        }else{
                            findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                            findViewById<TextView>(R.id.tvPhotoType).text = "上传封面照"
                            ImageLoaderUtil.with().loadImage(
                                this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                                ""
                            )
                            findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
                            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
                            findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                            findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                        }
                    }
                }else{
                    // With showPhotoNoPass off there is no notice at all. This fallback only hides
                    // tvPhotoType and leaves its text as it was.
                    if (!TextUtils.isEmpty(data.using_life_photo_url)) {
                        ImageLoaderUtil.with().loadImage(
                            this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                            data.using_life_photo_url + "_400"
                        )
                        findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                        findViewById<TextView>(R.id.tvPhotoType).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.VISIBLE
                        lifePhotoItem.content = data.using_life_photo_url
                        findViewById<RelativeLayout>(R.id.rlPhoto).setPadding(10, 10, 10, 10)
                        findViewById<RelativeLayout>(R.id.rlPhoto).setBackgroundResource(R.drawable.shape_iv_photo_verify_null)
                    }else{
                        findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                        findViewById<TextView>(R.id.tvPhotoType).text = "上传封面照"
                        ImageLoaderUtil.with().loadImage(
                            this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.ivPhoto),
                            ""
                        )
                        findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
                        findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
                        findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                        findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                    }
                }
                // Under review: the new cover stays visible under the gradient, with the white
                // label and camera icon.
                data.life_photo.certification_status == 3 -> {
                    findViewById<TextView>(R.id.tvPhotoType).text = "审核中"
                    findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.WHITE)
                    findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_white)
                    findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                    findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                    findViewById<CornerImageView>(R.id.ivPhoto).foreground =
                        resources?.getDrawable(R.drawable.phone_upload_gradient)
                }
                // Status 0 puts the upload prompt over the image loaded above.
                data.life_photo.certification_status == 0 -> {
                    findViewById<CornerImageView>(R.id.ivPhoto).setForeground(null)
                    findViewById<TextView>(R.id.tvPhotoType).text = "上传封面照"
                    findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
                    findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
                    findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                    findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                }
                else -> {
                    resources?.getDrawable( R.drawable.phone_upload_gradient)
                    // Any other status is drawn as the accepted cover, with the ivIsMain badge, 10
                    // px padding and the shape_iv_photo_verify_null background. This is the same
                    // look used when falling back to the cover in use.
                    findViewById<CornerImageView>(R.id.ivPhoto).foreground =null
                    findViewById<TextView>(R.id.tvPhotoType).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlPhoto).setPadding(10, 10, 10, 10)
                    findViewById<RelativeLayout>(R.id.rlPhoto).setBackgroundResource(R.drawable.shape_iv_photo_verify_null)
                }
            }
        } else {
            // No cover record: the upload prompt is shown, imageComment stays empty so photoBase
            // becomes 0, and certification_status is left unchanged.
            findViewById<CornerImageView>(R.id.ivPhoto).foreground = null
            findViewById<TextView>(R.id.tvPhotoType).text =  "上传封面照"
            findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
            findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
            findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
        }

        // Must be read after the cover branch and before the album loop, because the five-photo
        // case below writes imageComment by offsets from it.
        photoBase = imageComment.size

        // Cleared so that slots this response leaves empty read as empty; every slot a photo fills
        // is set again below.
        iv1_id = 0
        iv2_id = 0
        iv3_id = 0
        iv4_id = 0
        iv5_id = 0

        if (data.photos != null && data.photos.isNotEmpty()) {
            var index = 0
            // With exactly five photos, the first is drawn in iv5 and photos two to five in iv1 to
            // iv4. imageComment entries after any cover entry are filled in the same order, so a
            // tap on slot n previews the image drawn there. The cover entry, if any, comes first.
            if (data.photos.size == 5) {
                // Five empty entries are added first, so the out-of-order writes below can index
                // them directly.
                imageComment.add(CommonContentBean())
                imageComment.add(CommonContentBean())
                imageComment.add(CommonContentBean())
                imageComment.add(CommonContentBean())
                imageComment.add(CommonContentBean())
                for (photo in data.photos) {
                    index++
                    if (index == 1) {
                        iv5_id = photo._id
                        // In this loop each pass makes one slot visible and loads an image into
                        // another slot. After the fifth pass all five slots are visible.
                        findViewById<CornerImageView>(R.id.iv1).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), photo.content + "_200")
                        imageComment[photoBase + 4].content = photo.content
                    }
                    if (index == 2) {
                        iv1_id = photo._id
                        findViewById<CornerImageView>(R.id.iv2).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv1), photo.content + "_200")
                        imageComment[photoBase].content = photo.content
                    }
                    if (index == 3) {
                        iv2_id = photo._id
                        findViewById<CornerImageView>(R.id.iv3).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv2), photo.content + "_200")
                        imageComment[photoBase + 1].content = photo.content
                    }
                    if (index == 4) {
                        iv3_id = photo._id
                        findViewById<CornerImageView>(R.id.iv4).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv3), photo.content + "_200")
                        imageComment[photoBase + 2].content = photo.content
                    }
                    if (index == 5) {
                        iv4_id = photo._id
                        findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv4), photo.content + "_200")
                        imageComment[photoBase + 3].content = photo.content
                    }
                }
            }else {
                // Any other count draws photo k in slot k for the first five photos. Every photo,
                // including any after the fifth, is appended to imageComment in server order.
                for (photo in data.photos) {
                    index++
                    if (index == 1) {
                        iv1_id = photo._id
                        findViewById<CornerImageView>(R.id.iv1).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv1), photo.content + "_200")
                    }
                    if (index == 2) {
                        iv2_id = photo._id
                        findViewById<CornerImageView>(R.id.iv2).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv2), photo.content + "_200")
                    }
                    if (index == 3) {
                        iv3_id = photo._id
                        findViewById<CornerImageView>(R.id.iv3).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv3), photo.content + "_200")
                    }
                    if (index == 4) {
                        iv4_id = photo._id
                        findViewById<CornerImageView>(R.id.iv4).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv4), photo.content + "_200")
                    }
                    if (index == 5) {
                        iv5_id = photo._id
                        findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                        ImageLoaderUtil.with()
                            .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), photo.content + "_200")
                    }
                    val albumItem = CommonContentBean()
                    albumItem.content = photo.content
                    imageComment.add(albumItem)
                }
            }
            // free slots left: show the add button in iv5
            if(index<5){
                // Example: 2 photos leave index at 2. It becomes 3, iv5 shows the add icon, and
                // iv3 and iv4 are hidden, because a fetch after an earlier render may find them
                // still showing old photos. With 4 photos index becomes 5 and only iv5 changes.
                // iv5_id stays 0, so a tap on iv5 adds photos. With more than five photos this
                // block is skipped and iv5 keeps the fifth photo.
                index++
                if (index == 1) {
                    findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                    ImageLoaderUtil.with()
                        .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)
                    findViewById<CornerImageView>(R.id.iv2).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv3).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv1).visibility = View.INVISIBLE
                }
                if (index == 2) {
                    findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                    ImageLoaderUtil.with()
                        .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)
                    findViewById<CornerImageView>(R.id.iv3).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv2).visibility = View.INVISIBLE
                }
                if (index == 3) {
                    findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                    ImageLoaderUtil.with()
                        .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)
                    findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
                    findViewById<CornerImageView>(R.id.iv3).visibility = View.INVISIBLE
                }
                if (index == 4) {
                    findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                    ImageLoaderUtil.with()
                        .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)

                    findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
                }
                if (index == 5) {
                    findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
                    ImageLoaderUtil.with()
                        .loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)
                }
            }
        } else {
            // No album photos: only the add button in iv5 is shown.
            findViewById<CornerImageView>(R.id.iv5).visibility = View.VISIBLE
            ImageLoaderUtil.with().loadImage(this@MyPhotoActivity2, findViewById<CornerImageView>(R.id.iv5), R.mipmap.icon_photo_add_2)

            findViewById<CornerImageView>(R.id.iv2).visibility = View.INVISIBLE
            findViewById<CornerImageView>(R.id.iv3).visibility = View.INVISIBLE
            findViewById<CornerImageView>(R.id.iv4).visibility = View.INVISIBLE
            findViewById<CornerImageView>(R.id.iv1).visibility = View.INVISIBLE
        }
    }

    /**
     * Fetches MyPhotosResult and hands it to setImageViewData. AutoDispose ties the subscription
     * to this activity's lifecycle, so a response that arrives after the scope has ended is not
     * delivered to the destroyed views.
     */
    fun getMyPhotos() {

        autoProcess(
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .getMyPhotos()
                .dispatchDefault()
        )
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@MyPhotoActivity2
                    )
                )
            )
            .subscribe(object : ApiObservable<BaseResult<MyPhotosResult>>() {
                @RequiresApi(Build.VERSION_CODES.M)
                override fun onResult(t: BaseResult<MyPhotosResult>) {
                    this@MyPhotoActivity2.setImageViewData(t.data)
                }
            })
    }

    /**
     * Cancels the pending cover review on the server. On success the status falls back to 2 when a
     * cover in use is known and to 0 otherwise. Only null is checked here, so an empty URL still
     * gives 2. The cover area then shows the upload prompt without fetching again.
     */
    private fun cancelVerify() {
        autoProcess(
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .cancelVerifyPhoto()
                .dispatchDefault()
        )
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@MyPhotoActivity2
                    )
                )
            )
            .subscribe(object : ApiObservable<BaseResult<NormalResult>>() {
                override fun onResult(t: BaseResult<NormalResult>) {
                    ToastUtils.showToast("操作成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    if (curPassLifeUrl != null) {
                        certification_status = 2
                    } else {
                        certification_status = 0
                    }

                    findViewById<CornerImageView>(R.id.ivPhoto).foreground = null
                    findViewById<TextView>(R.id.tvPhotoType).text = "上传封面照"
                    findViewById<TextView>(R.id.tvPhotoType).setTextColor(Color.BLACK)
                    findViewById<ImageView>(R.id.ivCamera).setImageResource(R.mipmap.icon_camera_black)
                    findViewById<RelativeLayout>(R.id.ivIsMain).visibility = View.GONE
                    findViewById<TextView>(R.id.tvPhotoType).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCamera).visibility = View.VISIBLE
                }
            })
    }

    /**
     * Builds a single "上传中" loading dialog on first use and shows that same one on every later
     * call.
     */
    override fun showDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Build(this).setContent("上传中")
        }
        loadingDialog?.show()
    }

    override fun hideDialog() {
        loadingDialog?.dismiss()
    }

    //相册中点击照片,执行点击
    override fun onItemClick(position: Int) {
        // Previews here open on photoView's own paths, not on imageComment, so position counts
        // items in photoView.
        val urls = findViewById<MyPhotoListView>(R.id.photoView).imagePaths
        DynamicImageBrowserActivity.actionStart(this@MyPhotoActivity2, urls, position, false)
    }

    /**
     * Example: a cover plus three album photos make imageComment hold 4 entries, so maxCount is 2.
     * A cover alone, or nothing at all, keeps 5. Once imageComment reaches 6 entries maxCount is 0
     * or less and the picker is not opened.
     */
    fun onAddPhoto(){
        var maxCount = 5
        if (imageComment.size > 0) maxCount = 6 - imageComment.size
        if (photosData != null) photosData!!.clear() else {}
        // Every chosen photo is uploaded and added; the picker allows no more than six in all.
        if(maxCount>0) PhotoSelectUtil.openPhotoAlbum(this.photosData, maxCount, this, true, AddPhotoAlbumListener(this))
    }

    //相册中点击添加更多,展示相册
    override fun onAddMoreClick() {
        // The add cell refuses a seventh photo based on photoView's count, not on imageComment.
        if (findViewById<MyPhotoListView>(R.id.photoView).imagePaths != null && findViewById<MyPhotoListView>(
                R.id.photoView
            ).imagePaths.size == 6
        ) {
            ToastUtils.showToast("最多支持6张照片")
            return
        }
        // Only the first picked file is uploaded. It is also appended to photosData when that list
        // exists.
        PhotoSelectUtil.openSinglePhotoAlbum(this, true, object : PhotoSelectUtil.SelectAlbumListener {
            override fun onAction(file: ArrayList<AlbumFile>?) {
                if (file != null) {
                    this@MyPhotoActivity2.photosData?.addAll(file)
                    if(file.size >0){
                        photoVerify(file[0].path);
                    }
                }
            }

            override fun onCancel(result: String) {
            }
        })
    }

    /**
     * The position indexes imageComment: 0 is the cover when there is one, and album photos start
     * at photoBase.
     */
    fun onDetail(position: Int) {
        DynamicImageBrowserActivity.actionStart(this@MyPhotoActivity2, imageComment, position, false)
    }

    //添加相册
    fun addMyPhoto(url: String, cur: Int, success: Int, failed: Int, total: Int) {
        autoProcess(
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .addPhoto(url)
                    .dispatchDefault()
        )
                .`as`(
                    AutoDispose
                            .autoDisposable(
                                    AndroidLifecycleScopeProvider.from(this@MyPhotoActivity2)
                            )
                )
                .subscribe(object : ApiObservable<BaseResult<NormalAddResult>>() {
                    override fun onResult(t: BaseResult<NormalAddResult>) {
                        if (cur == total) {
                            if (success == total) {
                                ToastUtils.showToast("添加成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            } else {
                                ToastUtils.showToast("有 $failed 张添加失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                            }
                            hideDialog()
                            getMyPhotos();
                        }
                    }

                    // A failed request ends the batch the same way, after ApiObservable's own
                    // onError. The dialog is hidden and the state fetched again even when the last
                    // request fails.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (cur == total) {
                            if (success == total) {
                                ToastUtils.showToast("添加成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            } else {
                                ToastUtils.showToast("有 $failed 张添加失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                            }
                            hideDialog()
                            getMyPhotos();
                        }
                    }
                })
    }

    //添加相册
    fun addPhoto(url: String) {
        autoProcess(
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .addPhoto(url)
                .dispatchDefault()
        )
            .`as`(
                AutoDispose
                    .autoDisposable(
                        AndroidLifecycleScopeProvider.from(this@MyPhotoActivity2)
                    )
            )
            .subscribe(object : ApiObservable<BaseResult<NormalAddResult>>() {
                override fun onResult(t: BaseResult<NormalAddResult>) {
                    hideDialog()
                    ToastUtils.showToast("添加成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)

                    if (findViewById<MyPhotoListView>(R.id.photoView).imagePaths != null) {
                        // imagePaths is read before addData, hence the + 1: with 5 paths the new
                        // total is 6 and the add cell is removed; with 4 it stays.
                        if (findViewById<MyPhotoListView>(R.id.photoView).imagePaths.size + 1 >= 6)
                            findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(false)
                        else
                            findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                    } else {
                        findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                    }
                    findViewById<MyPhotoListView>(R.id.photoView).addData(url, t.data._id)
                }

                // On failure, apart from ApiObservable's own onError, the only step is hiding the
                // loading dialog.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideDialog()
                }
            })
    }

    //相册中照片长按,删除
    override fun onItemLongClick(position: Int) {

        // A null item means no action for this long press.
        val photo = findViewById<MyPhotoListView>(R.id.photoView).getData(position)

        if (photo != null) {

            // is_certified 1 offers cancelling the review, and 2 or 3 get no action. Any other
            // value opens the process dialog, where true submits the photo for review and false
            // deletes it.
            if (photo.is_certified == 1) {
                PhotoAuthProcessDialog
                    .Builder(this@MyPhotoActivity2)
                    .setOnSelectListener(object :
                        PhotoAuthProcessDialog.BindClickListener {
                        override fun select() {
                            NormalDialog.Builder(this@MyPhotoActivity2)
                                .message("是否取消审核")
                                .singlePositiveButton(false)
                                .negativeText("否")
                                .positiveText("是")
                                .positiveListener(View.OnClickListener {
                                    // This is the cover's cancelVerify. On success it resets
                                    // certification_status and the cover area, not this list item.
                                    cancelVerify()
                                }).create().show()
                        }
                    })
                    .build().show()

            } else if (photo.is_certified == 2 || photo.is_certified == 3) {

            } else {
                PhotoProcessDialog
                    .Builder(this@MyPhotoActivity2)
                    .setOnSelectListener(object :
                        PhotoProcessDialog.BindClickListener {
                        override fun select(action: Boolean) {
                            if (action) {
                                // The item is looked up again by position when the choice is made,
                                // not taken from photo.
                                verify(
                                    findViewById<MyPhotoListView>(
                                        R.id.photoView
                                    ).getData(position)!!._id
                                )
                            } else {
                                delPhoto(findViewById<MyPhotoListView>(R.id.photoView).getData(position)!!._id)
                            }
                        }
                    })
                    .build().show()
            }
        }
    }

    /**
     * Submits one album photo for review. On success every photoView item is marked through
     * setIsVerifyAll and the full state is fetched again.
     */
    private fun verify(photo_id: Int) {
        autoProcess(
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .verifyPhoto(photo_id)
                .dispatchDefault()
        )
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@MyPhotoActivity2
                    )
                )
            )
            .subscribe(object : ApiObservable<BaseResult<NormalResult>>() {
                override fun onResult(t: BaseResult<NormalResult>) {
                    ToastUtils.showToast("操作成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    findViewById<MyPhotoListView>(R.id.photoView).setIsVerifyAll()
                    getMyPhotos()
                }
            })
    }

    //删除相册
    private fun delPhoto(photo_id: Int) {
        // Deletes one photo by server id, then updates photoView and the slot grid.
        autoProcess(
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .delPhoto(photo_id)
                .dispatchDefault()
        )
            .`as`(
                AutoDispose
                    .autoDisposable(
                        AndroidLifecycleScopeProvider.from(this@MyPhotoActivity2)
                    )
            )
            .subscribe(object : ApiObservable<BaseResult<NormalResult>>() {
                override fun onResult(t: BaseResult<NormalResult>) {
                    ToastUtils.showToast("操作成功", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)

                    if (findViewById<MyPhotoListView>(R.id.photoView).imagePaths != null) {
                        // imagePaths still holds the deleted photo at this point, hence the − 1: 7
                        // paths leave 6 and hide the add cell, while 6 paths leave 5 and show it.
                        if (findViewById<MyPhotoListView>(R.id.photoView).imagePaths.size - 1 >= 6)
                            findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(false)
                        else
                            findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                    } else {
                        findViewById<MyPhotoListView>(R.id.photoView).setHaveMoreItem(true)
                    }
                    findViewById<MyPhotoListView>(R.id.photoView).removeData(photo_id)

                    // Branches are checked in order, and empty slots hold 0, which never equals
                    // the positive id that onDelIv passes. Deleting the photo recorded for iv5
                    // fetches and redraws everything. Deleting another slot's photo only hides
                    // that slot with GONE, and an id that matches no slot changes nothing here.
                    when (photo_id) {
                        iv5_id -> {
                            getMyPhotos()
                        }
                        iv4_id -> findViewById<CornerImageView>(R.id.iv4).visibility = View.GONE
                        iv3_id -> findViewById<CornerImageView>(R.id.iv3).visibility = View.GONE
                        iv2_id -> findViewById<CornerImageView>(R.id.iv2).visibility = View.GONE
                        iv1_id -> findViewById<CornerImageView>(R.id.iv1).visibility = View.GONE
                    }
                }
            })
    }

    override fun onItemDelete(position: Int) {

    }

    override fun onItemPositionChange() {

    }

    /**
     * A cancelled cover pick needs no cleanup.
     */
    override fun onCancel(result: String) {

    }

    override fun onAction(file: ArrayList<AlbumFile>?) {
        // The first chosen file goes to CropImageActivity with request code 100, the code
        // onActivityResult checks for. A null list does nothing.
        file?.let {
            val path = file[0]

            path?.let {
                CropImageActivity.start(this, path.path, true, 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            // A crop that did not return RESULT_OK is ignored without a message. An OK result
            // whose "image_path" extra is null or empty shows the retry toast instead.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val path = data.getStringExtra("image_path")
                if (!path.isNullOrEmpty()) {
                    showDialog()
                    // The cropped cover is uploaded and submitted for review.
                    FileUploadManager.getInstance().uploadFile(FileUploadManager.UploadType.TYPE_NORMAL, path, PhotoVerifyUploadCallback(this))
                } else {
                    ToastUtils.showToast("裁剪图片失败，请重试", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning)
                }
            }
        }
    }

    /**
     * Uploads the file first, then registers the returned URL through addPhoto; the "add more" cell
     * of the photo list ends here. A null path is ignored.
     */
    private fun photoVerify(photoPath: String?) {
        // A null path does nothing: no upload and no message.
        if (photoPath != null) {
            FileUploadManager.getInstance()
                .uploadFile(
                    FileUploadManager.UploadType.TYPE_NORMAL,
                    photoPath, object : FileUploadManager.UploadCallback {
                        // Any code other than UPLOAD_FAILED counts as success, and the URL can
                        // still be null in that case.
                        override fun uploadResult(code: Int, url: String?) = if (code != FileUploadManager.UPLOAD_FAILED) onSuccess(url) else onFailed()

                        fun onSuccess(url: String?) {
                            url?.let {
                                addPhoto(url)
                            } ?: let {
                                // Both failure paths hide the loading dialog and show a toast. On
                                // success, addPhoto hides it once the server answers.
                                hideDialog()
                                ToastUtils.showToast("图片出错，添加失败")
                            }
                        }

                        fun onFailed() {
                            hideDialog()
                            ToastUtils.showToast("添加失败")
                        }

                    }
                )
        }
    }

    /**
     * Removes the listener that initView added with BaseSdk.addCommonListener.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseSdk.removeCommonListener(this)
    }
}
