/*
 * Lets the user crop a local image inside a CropView at a requested width and height and returns
 * the saved file's path. Launchers put the path and optional size extras; onCreate stores the size
 * in the static CROP_WIDTH and CROP_HEIGHT, loads the bitmap, rotates it by its EXIF orientation
 * and calls initImage. The right top-bar button calls clipImage, and the CropListener registered
 * in initData carries the cropped bitmap to onGetCropImage, which writes it into the public
 * Pictures directory and finishes with RESULT_OK.
 */
package com.mimeren.basemodule.image.select_photo.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.R;
import com.mimeren.basemodule.log.Logs;
import com.mimeren.basemodule.ui.BaseActivity;
import com.mimeren.basemodule.utils.BitmapUtil;
import com.mimeren.basemodule.utils.DensityUtil;
import com.mimeren.basemodule.utils.FileUtil;
import com.mimeren.basemodule.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class CropActivity extends BaseActivity {

    static final String TAG = "CropActivity";

    /**
     * Static, so values set in onCreate stay for later launches in the same process; it starts at
     * the window width, and the height starts equal to it.
     */
    static int CROP_WIDTH = DensityUtil.getWindowWidth(BaseSdk.getContext());

    static int CROP_HEIGHT = CROP_WIDTH;

    public static final String IS_CUSTOM_TOAST = "isCustomToast";
    /**
     * 图片路径
     */
    public static final String EXA_IMAGE_PATH = "image_path";
    public static final String EXA_IMAGE_SAVE_PATH = "image_save_path";
    public static final String EXA_IMAGE_HEIGT = "image_heigth";
    public static final String EXA_IMAGE_WIDTH = "image_width";

    /**
     * Default output file name, timestamped when this activity instance is created.
     */
    String IMAGE_NAME = "crop_result_" + System.currentTimeMillis() + ".jpg";

    private CropView mCropImageView;

    private String mImagePath;
    private String mImageSavePath;

    private DisplayMetrics metrics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initView(@Nullable Bundle bundle) {
        mCropImageView =  findViewById(R.id.cropImageView);
    }

    @Override
    protected void initData() {
        // This listener is the route from the view's crop result to onGetCropImage, which saves
        // the bitmap and closes the screen.
        mCropImageView.setCropListener(new CropListener() {
            @Override
            public void cropResultWithBitmap(Bitmap bitmap) {
                onGetCropImage(bitmap);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar();

        Intent intent = getIntent();
        if (intent != null) {

            mImagePath = intent.getStringExtra(EXA_IMAGE_PATH);
            mImageSavePath = intent.getStringExtra(EXA_IMAGE_SAVE_PATH);
            // Height is read first, defaulting to the current CROP_WIDTH, before width is
            // overwritten; with no extras both keep their values, startHead makes both 200, and
            // startLife sets width 435 and height 800.
            CROP_HEIGHT = intent.getIntExtra(EXA_IMAGE_HEIGT, CROP_WIDTH);
            CROP_WIDTH = intent.getIntExtra(EXA_IMAGE_WIDTH, CROP_WIDTH);
        }
        Logs.d(TAG, "图片路径：" + mImagePath);
        if (mImagePath == null) {
            Logs.e(TAG, "参数为空，退出Activity");
            finish();
            return;
        }

        metrics = BaseSdk.getContext().getResources().getDisplayMetrics();
        Bitmap bitmap = null;
        try {

            // The longer screen side bounds loading, e.g. 1920 for a 1080x1920 display.
            int longerSide = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
            bitmap = BitmapUtil.loadImageFromUrl(mImagePath, longerSide);
            Logs.e(TAG, "onCreate --- bitmap --- " + bitmap.getHeight() + "    " + bitmap.getWidth());
            if (!intent.getBooleanExtra(IS_CUSTOM_TOAST, false)) {
                // Unless IS_CUSTOM_TOAST is true, an image whose width or height is 255 pixels or
                // less is rejected with a toast; 256x256 passes, 255x1000 does not.
                if (bitmap.getHeight() <= 255 || bitmap.getWidth() <= 255) {
                    ToastUtils.showToast( "图片太小了，换一张吧");
                    finish();
                }
            }
            int digree = readPictureDegree(mImagePath);
            bitmap = rotaingImageView(digree, bitmap);
        } catch (Exception e) {

        }
        // A load failure leaves bitmap null because exceptions are swallowed above; otherwise the
        // view gets the rotated bitmap and the crop size.
        if (bitmap != null) {
            mCropImageView.initImage(bitmap, CROP_WIDTH, CROP_HEIGHT);
        } else {
            Logs.e(TAG, "获取Bitmap对象失败，退出Activity");
            finish();
        }
    }

    /**
     * Converts the EXIF orientation to 90, 180 or 270 for the three rotate tags; any other tag, or
     * a file ExifInterface cannot open, gives 0.
     */
    private int readPictureDegree(String filePath) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif == null) {
            return 0;
        } else {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    digree = 90;
                }
                break;

                case ExifInterface.ORIENTATION_ROTATE_180: {
                    digree = 180;
                }
                break;

                case ExifInterface.ORIENTATION_ROTATE_270: {
                    digree = 270;
                }
                break;

            }

        }
        return digree;
    }

    /**
     * Rotates with a filtering matrix: 180 on 400x300 keeps 400x300, 90 gives 300x400, and running
     * out of memory returns the original. Recycling is skipped when createBitmap returned the
     * input itself, as it may for a zero rotation, so the returned bitmap is never one this method
     * recycled.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap returnBm = null;
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bitmap;
        }
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * The left button closes with no result set, so the caller gets RESULT_CANCELED; the right
     * button asks the view to clip.
     */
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
     * Output goes to the public Pictures directory under mImageSavePath, or IMAGE_NAME when that
     * is empty, with .jpeg or .JPEG rewritten to .jpg; any old file there is deleted, the bitmap
     * is written at quality 100, and the path is returned under EXA_IMAGE_PATH.
     */
    private void onGetCropImage(Bitmap bitmap) {
        if (TextUtils.isEmpty(mImageSavePath)) {
            mImageSavePath = IMAGE_NAME;
        }
        // Only getParentFile is kept from this file; its timestamped name is dropped.
        File f = getCameraPhotoFile();
        String imgPath = f.getParentFile().getPath() + File.separator + mImageSavePath;
        imgPath = imgPath.replace(".jpeg", ".jpg").replace(".JPEG", ".jpg");
        FileUtil.deleteFile(imgPath);
        Bitmap pic = bitmap;
        BitmapUtil.writeImage(pic, imgPath, 100);
        Intent intent = new Intent();
        Logs.e(TAG, "ImagePath After Crop：" + imgPath);
        intent.putExtra(CropActivity.EXA_IMAGE_PATH, imgPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void submit() {

        // No saving happens here; the cropped bitmap comes back through the CropListener set in
        // initData.
        mCropImageView.clipImage();
    }

    /**
     * Points into the public Pictures directory; the file itself is not created.
     */
    private static File getCameraPhotoFile() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(directory, "feelike_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 以 requestCode 启动裁剪页面
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void start(Activity activity, Uri uri, boolean isCustomToast, int requestCode) {
        // Resolves the Uri through BitmapUtil; failures are logged with an empty tag and nothing
        // starts. No size extras are put, so onCreate keeps the current static size.
        try {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra(CropActivity.EXA_IMAGE_PATH, BitmapUtil.getFilePathFromUri(activity, uri));
            intent.putExtra(IS_CUSTOM_TOAST, isCustomToast);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logs.e("", e.getMessage());
        }
    }

    public static void startHead(Activity activity, String imagePath, boolean isCustomToast, int requestCode) {
        // Requests a 200x200 crop through the height and width extras.
        try {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra(CropActivity.EXA_IMAGE_PATH, imagePath);
            intent.putExtra(IS_CUSTOM_TOAST, isCustomToast);
            intent.putExtra(CropActivity.EXA_IMAGE_HEIGT, 200);
            intent.putExtra(CropActivity.EXA_IMAGE_WIDTH, 200);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logs.e("", e.getMessage());
        }
    }

    public static void startLife(Activity activity, String imagePath, boolean isCustomToast, int requestCode) {
        // Requests a crop 435 wide and 800 tall through the size extras.
        try {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra(CropActivity.EXA_IMAGE_PATH, imagePath);
            intent.putExtra(IS_CUSTOM_TOAST, isCustomToast);
            intent.putExtra(CropActivity.EXA_IMAGE_HEIGT, 800);
            intent.putExtra(CropActivity.EXA_IMAGE_WIDTH, 435);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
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
