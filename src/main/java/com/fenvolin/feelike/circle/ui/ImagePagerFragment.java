/*
 * Fragment that shows one image, given by setUri, in a zoomable PhotoView, with a spinning loader
 * while the image arrives. initView wires the taps and long presses and starts the spinner.
 * initData then either loads the image or shows a failure placeholder. Addresses with a scheme go
 * through ImageLoaderUtil, whose result may be scaled down to the window before display; other
 * paths go through ApiImageLoader. A tap on the photo closes the host activity, and a long press
 * leads through a confirm dialog and a storage permission request to saving the image into the
 * media store.
 */
package com.fenvolin.feelike.circle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimeren.basemodule.image.ApiImageLoader;
import com.mimeren.basemodule.image.ImageLoaderUtil;
import com.mimeren.basemodule.image.SimpleImageLoadingListener;
import com.mimeren.basemodule.image.photoview.PhotoView;
import com.mimeren.basemodule.image.photoview.PhotoViewAttacher;
import com.mimeren.basemodule.log.Logs;
import com.mimeren.basemodule.ui.BaseFragment;
import com.mimeren.basemodule.utils.BitmapUtil;
import com.mimeren.basemodule.utils.DensityUtil;
import com.mimeren.basemodule.utils.TextUtil;
import com.mimeren.basemodule.utils.ToastUtils;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.ui.dialog.NormalDialog;
import com.fenvolin.feelike.utils.ImageUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 图片浏览
 *
 */
public class ImagePagerFragment extends BaseFragment {

    public static final int HTTP_CODE_FILE_NOT_EXIST = 1304;//文件不存在
    public static String IMAGE_FIX = ".jpg";
    public static String IMAGE_CACHE_PATH = "imageSave";
    public static String IMAGE_URL = "IMAGE_URL";
    private String uri;
    private ImageView circleLoading;
    private PhotoView imageLoad;
    private DisplayMetrics metrics;

    public ImagePagerFragment() {
    }

    private final View.OnClickListener onClickImageClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    /*** 点击图片，返回 ***/
    private final PhotoViewAttacher.OnPhotoTapListener onPhotoTapClose = (view, x, y) -> getActivity().onBackPressed();
    /*** 点击Photo外面的区域 ***/
    private final PhotoViewAttacher.OnViewTapListener onViewTapListener = (view, x, y) -> {

    };


    /*** 长按图片 ***/
    private final View.OnLongClickListener onLongClickImage = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            saveImage();
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    private void doSave() {
        // The application context is captured before the asynchronous load. The callback uses it
        // for the content resolver and the broadcast instead of the activity, which may be gone by
        // then.
        final Context appContext = getActivity().getApplicationContext();
        ImageLoaderUtil.with().loadImage(getActivity(), uri, Integer.MIN_VALUE, Integer.MIN_VALUE, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(Drawable drawable) {
                // Drawables that are not bitmaps are skipped silently, with no toast.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    String savedImage = BitmapUtil.insertImage(appContext.getContentResolver(), bitmap, "image" + System.currentTimeMillis(), "");
                    if (TextUtil.isEmpty(savedImage)) {
                        ToastUtils.showToast("保存失败", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning);
                    } else {
                        appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse(savedImage.startsWith("/") ? "file://" + savedImage : savedImage)));
                        ToastUtils.showToast("已保存到本地相册", Toast.LENGTH_LONG, R.mipmap.icon_toast_right);
                    }
                }
            }
        });
    }

    /**
     * Only opens the confirm dialog; the permission check and the save happen in the listener
     * returned by onSureSagePic.
     */
    private void saveImage() {
        new NormalDialog.Builder(getContext())
                .isCancelableOnTouchOutside(false)
                .message(R.string.sure_save_image_string)
                .negativeText("取消")
                .isCancelableOnTouchOutside(false)
                .negativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .positiveText("确认")
                .positiveListener(onSureSagePic())
                .create()
                .show();
    }

    private View.OnClickListener onSureSagePic() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // WRITE_EXTERNAL_STORAGE is requested at the moment of confirming. doSave runs
                // only if it is granted; otherwise a toast asks the user to enable storage
                // permission.
                AndPermission.with(getActivity()).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                doSave();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ToastUtils.showToast("请先开存储权限", Toast.LENGTH_LONG, R.mipmap.icon_toast_warning);
                            }
                        }).start();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_pager_item;
    }

    @Override
    protected void initView(View view) {
        metrics = getResources().getDisplayMetrics();
        circleLoading = mRootView.findViewById(R.id.dialog_progress_iv);
        // The spinner is hidden but already animating, so onLoadStarted only has to make it
        // visible; each ending path clears the animation and hides it.
        circleLoading.setVisibility(View.INVISIBLE);
        imageLoad = mRootView.findViewById(R.id.imageLoad);
        imageLoad.setOnPhotoTapListener(onPhotoTapClose);
        imageLoad.setOnViewTapListener(onViewTapListener);
        imageLoad.setOnLongClickListener(onLongClickImage);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_rotate_clockwise);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        circleLoading.startAnimation(rotateAnimation);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(uri)) {
            showPhoto();
        } else {
            imageLoad.setImageResource(R.drawable.nim_default_img_failed);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showPhoto() {
        //fragment 未附加时不加载
        if (!isAdded()) {
            return;
        }
        uri = uri.replace("file://", "");
        if (uri.indexOf("://") != -1) {
            ImageLoaderUtil.with().loadImage(getContext(),
                    uri,
                    Integer.MIN_VALUE, Integer.MIN_VALUE,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Each callback checks isAdded because the load can finish after the
                            // fragment has left its activity, when getContext and the views can no
                            // longer be used.
                            if (!isAdded()) {
                                return;
                            }
                            Logs.d(TAG, "onLoadingStarted IMAGE_URL:" + uri);
                            circleLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (!isAdded()) {
                                return;
                            }
                            Logs.d(TAG, "onLoadingFailed IMAGE_URL:" + uri);

                            circleLoading.clearAnimation();
                            circleLoading.setVisibility(View.GONE);

                            imageLoad.setImageResource(R.drawable.nim_default_img_failed);
                        }

                        @Override
                        public void onLoadingComplete(Drawable resource) {
                            if (!isAdded()) {
                                return;
                            }
                            Logs.d(TAG, "onLoadingComplete IMAGE_URL:" + uri);

                            circleLoading.clearAnimation();
                            circleLoading.setVisibility(View.GONE);

                            try {

                                int drawHeight = resource.getIntrinsicHeight();
                                int drawWidth = resource.getIntrinsicWidth();

                                // Integer division counts how many whole window heights and widths
                                // fit in the image; if either count is 0, the image is shown as
                                // loaded. A 4000 wide, 8000 high image on a 1080 by 1920 window
                                // gives ratioWidth 3 and ratioHeight 4.
                                int ratioHeight = drawHeight / DensityUtil.getWindowHeight(getContext());
                                int ratioWidth = drawWidth / DensityUtil.getWindowWidth(getContext());

                                if (ratioHeight <= 0 || ratioWidth <= 0) {
                                    imageLoad.setImageDrawable(resource);
                                } else {
                                    int finalHeight;
                                    int finalWidth;
                                    // Both sides are divided by the larger ratio to keep the
                                    // aspect ratio; in the example above that gives 2000 high and
                                    // 1000 wide.
                                    if (ratioHeight > ratioWidth) {
                                        finalHeight = drawHeight / ratioHeight;
                                        finalWidth = drawWidth / ratioHeight;
                                    } else {
                                        finalHeight = drawHeight / ratioWidth;
                                        finalWidth = drawWidth / ratioWidth;
                                    }
                                    Bitmap bitmap = ImageUtil.drawable2Bitmap(resource);

                                    // Height is passed before width. A null result leaves the
                                    // PhotoView without an image, with the spinner already hidden.
                                    Bitmap compressedBitmap = ImageUtil.mixCompress(getContext(), bitmap, finalHeight, finalWidth);

                                    if (compressedBitmap != null) {
                                        imageLoad.setImageBitmap(compressedBitmap);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while scaling, including a window size of 0 making
                                // the division throw, falls back to the failure placeholder.
                                e.printStackTrace();
                                imageLoad.setImageResource(R.drawable.nim_default_img_failed);
                            }
                        }

                        // A cleared load only stops the spinner and leaves the shown image as it
                        // is.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            if (!isAdded()) {
                                return;
                            }
                            Logs.d(TAG, "onLoadingCancelled IMAGE_URL:" + uri);
                            circleLoading.clearAnimation();
                            circleLoading.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Paths with no scheme go to ApiImageLoader without a listener, so the spinner is
            // stopped straight away rather than when the image arrives.
            ApiImageLoader.getInstance().newBuilder()
                    .imageUrl(uri)
                    .scaleType(ImageView.ScaleType.FIT_CENTER)
                    .into(getContext(), imageLoad);

            circleLoading.clearAnimation();
            circleLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }
}
