/*
 * Opens a screen that loads an image from the path passed under EXA_IMAGE_PATH and shows it for
 * cropping. The image is loaded bounded by the longer screen side, rotated to match its EXIF
 * orientation, and handed to the crop view through resetImageView. Unless the IS_CUSTOM_TOAST
 * extra is true, an image with either side of 255 px or less is refused with a toast. The left
 * top-bar button closes the screen. The right one returns RESULT_OK carrying the same path it
 * received. start() is the launcher that sets the extra and expects a result.
 */
package com.mimeren.basemodule.image.select_photo.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.R;
import com.mimeren.basemodule.log.Logs;
import com.mimeren.basemodule.ui.BaseActivity;
import com.mimeren.basemodule.utils.BitmapUtil;
import com.mimeren.basemodule.utils.DensityUtil;
import com.mimeren.basemodule.utils.ToastUtils;

import java.io.IOException;

/**
 * @Title: ImageSelectActivity
 * @Description: 图片裁剪页面
 */
public class ImageSelectActivity extends BaseActivity{

    static final String TAG = "ImageSelectActivity";
    /**
     * Static initialisers run once, when the class loads, so this width is fixed at that moment.
     * CROP_HEIGHT copies it, which makes the default crop size square.
     */
    static int CROP_WIDTH = DensityUtil.getWindowWidth(BaseSdk.getContext());
    static int CROP_HEIGHT = CROP_WIDTH;
    /**
     * Key that start() uses to pass the path in and that submit() uses to hand it back to the
     * caller.
     */
    public static final String EXA_IMAGE_PATH = "image_path";

    /**
     * Boolean extra read in onCreate. When it is true, the minimum-size check on the loaded image
     * is skipped.
     */
    public static final String IS_CUSTOM_TOAST = "isCustomToast";//是否使用外部传入的Toast提示
    private String mImagePath;

    private CropView2 mCropImageView;

    private DisplayMetrics metrics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_image;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        mCropImageView = findViewById(R.id.cropImageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar();

        Intent modifyIntent = getIntent();
        // A missing intent or a missing extra leaves mImagePath null, and the check below then
        // finishes the activity.
        if(modifyIntent != null) mImagePath = modifyIntent.getStringExtra(EXA_IMAGE_PATH);
        Logs.d(TAG, "图片路径：" + mImagePath);
        if(mImagePath == null){
            Logs.e(TAG, "参数为空，退出Activity");
            finish();
            return;
        }

        Bitmap bitmap = null;
        metrics = BaseSdk.getContext().getResources().getDisplayMetrics();
        try {
            // The loader bound is the longer screen side. For example, a 1080x2340 display gives
            // maxSize 2340.
            int maxSize = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
            bitmap = BitmapUtil.loadImageFromUrl(mImagePath, maxSize);
            Logs.e(TAG, "onCreate --- bitmap --- " + bitmap.getHeight() + "    " + bitmap.getWidth());

            //过小的图片不允许裁剪
            Intent intent = getIntent();
            if(!intent.getBooleanExtra(IS_CUSTOM_TOAST, false)) {
                // The image is rejected if either side is too small. For example, 300x200 is
                // rejected because its height is 200.
                if(bitmap.getHeight() <= 255 || bitmap.getWidth() <= 255) {
                    ToastUtils.showToast("图片太小了，换一张吧");
                    finish();
                }
            }

            // The EXIF rotation is applied after loading, so the view receives an upright image.
            int angle = readPictureDegree(mImagePath);
            bitmap = rotaingImageView(angle, bitmap);
        } catch(Exception e) {
        }
        // Reaching this point with a null bitmap means the load failed before anything was
        // assigned, and the screen closes.
        if(bitmap != null){
            resetImageView(bitmap);
        } else {
            Logs.e(TAG, "获取Bitmap对象失败，退出Activity");
            finish();
        }
    }

    /**
     * The bitmap is set on the view before the CropImage is built with this activity's handler and
     * attached to the view.
     */
    private void resetImageView(Bitmap bitmap) {
        mCropImageView.clear();
        mCropImageView.setImageBitmap(bitmap);
        mCropImageView.setImageBitmapResetBase(bitmap, true);
        CropImage cropImage = new CropImage(this,mCropImageView,handler);
        mCropImageView.setCropImage(cropImage);
    }

    /**
     * This handler is passed to CropImage, but handleMessage is empty, so any message sent to it
     * is ignored.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

        }
        
    };


    /**
     * * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private int readPictureDegree(String path) {
        // Only the three rotation orientations map to an angle. Normal, mirrored and unknown
        // orientations, and any IOException while reading, all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // A rotation by angle degrees is built around the origin, and createBitmap applies it with
        // filtering enabled.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = null;
        try{
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e){
        }
        // If createBitmap ran out of memory, the unrotated input is returned unchanged.
        if(resizedBitmap == null)
            resizedBitmap = bitmap;
        // When a new bitmap was produced, the input is recycled, so callers must use only the
        // returned bitmap afterwards. The identity check stops the returned bitmap from being
        // recycled.
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    @Override
    public void finish() {
        super.finish();
    }
    private void initTopBar() {

        TextView left = findViewById(R.id.left);
        TextView right = findViewById(R.id.right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The same path received in onCreate is returned unchanged under EXA_IMAGE_PATH.
     */
    private void submit() {
        Intent data = new Intent();
        data.putExtra(EXA_IMAGE_PATH, mImagePath);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Any exception thrown while launching is only logged, and in that case the caller receives no
     * result.
     */
    public static void start(Activity activity, String imagePath, int requestCode) {
        try{
            Intent modifyIntent = new Intent(activity, ImageSelectActivity.class);
            modifyIntent.putExtra(ImageSelectActivity.EXA_IMAGE_PATH, imagePath);
            activity.startActivityForResult(modifyIntent, requestCode);
        }
        catch (Exception e){
            Logs.e("", e.getMessage());
        }

    }

    @Override
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }
}
