/*
 * Loads a local image, rotates it by its EXIF orientation and hands it to a CropImage helper bound
 * to a CropView2, then writes the cropped bitmap into the public Pictures directory and returns
 * its path. Callers launch it through either start overload, passing the image path, optionally a
 * crop type (0 avatar, 1 cover), and a flag that skips the small-image check. onCreate reads the
 * extras, loads and rotates the bitmap, and resetImageView builds the CropImage. The top bar's
 * right button then calls submit, which reads mCropImage, saves the crop and sets RESULT_OK with
 * the saved path under EXA_IMAGE_PATH.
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
import android.os.Handler;
import android.os.Message;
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

public class Crop2Activity extends BaseActivity {

    /**
     * Boolean extra; when true, onCreate skips the check that rejects images with a side of 255
     * pixels or less.
     */
    public static final String IS_CUSTOM_TOAST = "isCustomToast";
    /**
     * 图片路径
     */
    public static final String EXA_IMAGE_PATH = "image_path";
    /**
     * Extra naming the output file inside the Pictures directory; when absent or empty, IMAGE_NAME
     * is used.
     */
    public static final String EXA_IMAGE_SAVE_PATH = "image_save_path";
    public static final String EXA_IMAGE_HEIGT = "image_heigth";
    public static final String EXA_IMAGE_WIDTH = "image_width";
    public static int CROP_KEY_AVATAR = 0,
            CROP_KEY_COVER = 1;
    /**
     * Int extra key read in onCreate: 0 (CROP_KEY_AVATAR) maps to CropType.AVATAR and 1 to COVER,
     * with 0 used when the extra is absent.
     */
    public static String CROP_TYPE = "image_crop_type";
    static final String TAG = "Crop2Activity";
    /**
     * Computed once from the window width when the class loads; CROP_HEIGHT copies it, giving a
     * square size.
     */
    static int CROP_WIDTH = DensityUtil.getWindowWidth(BaseSdk.getContext());

    static int CROP_HEIGHT = CROP_WIDTH;
    /**
     * Default output name, stamped with the time this activity instance was created, e.g.
     * crop_result_<millis>.jpg.
     */
    String IMAGE_NAME = "crop_result_" + System.currentTimeMillis() + ".jpg";
    private CropView2 mCropImageView;
    private String mImagePath;
    private String mImageSavePath;
    private DisplayMetrics metrics;

    private CropImage mCropImage;
    private int corpType = CROP_KEY_COVER;
    private CropImage.CropType mCropType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_2_image;
    }

    @Override
    protected void initView(@Nullable Bundle bundle) {
        mCropImageView = findViewById(R.id.cropImageView);
    }

    @Override
    protected void initData() {


    }

    /**
     * Passed to each CropImage that resetImageView creates; its handleMessage only defers to
     * Handler's default.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar();

        Intent intent = getIntent();
        if (intent != null) {
            mImagePath = intent.getStringExtra(EXA_IMAGE_PATH);
            mImageSavePath = intent.getStringExtra(EXA_IMAGE_SAVE_PATH);
            // Falls back to CROP_KEY_AVATAR, so the Uri start overload, which puts no crop type,
            // gets an avatar crop; any value other than 0 or 1 leaves mCropType null.
            int cropType = getIntent().getIntExtra(CROP_TYPE, CROP_KEY_AVATAR);
            if (cropType == CROP_KEY_AVATAR) {
                mCropType = CropImage.CropType.AVATAR;
            } else if (cropType == CROP_KEY_COVER) {
                mCropType = CropImage.CropType.COVER;
            }
        }
        Logs.d(TAG, "图片路径：" + mImagePath);
        // A missing path closes the screen before any image work is done.
        if (mImagePath == null) {
            Logs.e(TAG, "参数为空，退出Activity");
            finish();
            return;
        }

        metrics = BaseSdk.getContext().getResources().getDisplayMetrics();
        Bitmap bitmap = null;
        try {

            // The longer display side is passed as the size bound for loading, e.g. 1920 on a
            // 1080x1920 screen.
            int longerSide = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
            bitmap = BitmapUtil.loadImageFromUrl(mImagePath, longerSide);
            Logs.e(TAG, "onCreate --- bitmap --- " + bitmap.getHeight() + "    " + bitmap.getWidth());
            if (!intent.getBooleanExtra(IS_CUSTOM_TOAST, false)) {
                // Both sides must exceed 255 pixels, so a 300x200 image fails on its 200 height.
                if (bitmap.getHeight() <= 255 || bitmap.getWidth() <= 255) {
                    ToastUtils.showToast("图片太小了，换一张吧");
                    finish();
                }
            }
            // The rotation angle comes from the EXIF tag of the source file, read separately from
            // the loaded bitmap.
            int digree = readPictureDegree(mImagePath);
            bitmap = rotaingImageView(digree, bitmap);
        } catch (Exception e) {

        }
        // bitmap stays null when loading throws, because the catch above swallows the exception,
        // and the screen then closes.
        if (bitmap != null) {
            resetImageView(bitmap);
        } else {
            Logs.e(TAG, "获取Bitmap对象失败，退出Activity");
            finish();
        }
    }

    /**
     * 重置图片
     */
    private void resetImageView(Bitmap bitmap) {
        // The view is cleared and given the bitmap before the CropImage is built around it; the
        // crop type is applied before crop(bitmap) is called and is skipped when mCropType is
        // null.
        mCropImageView.clear();
        mCropImageView.setImageBitmap(bitmap);
        mCropImageView.setImageBitmapResetBase(bitmap, true);
        mCropImage = new CropImage(this, mCropImageView, handler);
        if (mCropType != null) {
            mCropImage.setCropType(mCropType);
        }
        mCropImage.crop(bitmap);
    }

    /**
     * Maps the EXIF orientation to an angle: ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270
     * gives 270; normal, missing, flipped or transposed tags and files ExifInterface cannot open
     * give 0.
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
     * Returns a rotated, filtered copy, e.g. 90 on a 400x300 bitmap gives 300x400; if createBitmap
     * runs out of memory the input is returned unrotated. The source is recycled only when a
     * distinct bitmap came back, because createBitmap may return the source itself, as for angle
     * 0, and recycling it then would hand the caller a recycled bitmap.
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
     * The left button closes without setResult, so the caller receives RESULT_CANCELED; the right
     * button saves through submit.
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
     * Writes a given bitmap at quality 100 to the same location that submit uses and returns that
     * path as the result.
     */
    private void onGetCropImage(Bitmap bitmap) {
        if (TextUtils.isEmpty(mImageSavePath)) {
            mImageSavePath = IMAGE_NAME;
        }
        // Only the parent directory of this generated file, the public Pictures directory, is
        // used; its own timestamped name is discarded.
        File f = getCameraPhotoFile();
        String imgPath = f.getParentFile().getPath() + File.separator + mImageSavePath;
        // String.replace changes every occurrence, so .jpeg or .JPEG anywhere in the path becomes
        // .jpg, e.g. a.jpeg becomes a.jpg; mixed case such as .Jpeg is left as is.
        imgPath = imgPath.replace(".jpeg", ".jpg").replace(".JPEG", ".jpg");
        // Any existing file at the output path is removed before writing.
        FileUtil.deleteFile(imgPath);
        Bitmap pic = bitmap;
        BitmapUtil.writeImage(pic, imgPath, 100);
        Intent intent = new Intent();
        Logs.e(TAG, "ImagePath After Crop：" + imgPath);
        intent.putExtra(Crop2Activity.EXA_IMAGE_PATH, imgPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the same output path as onGetCropImage, then takes the crop from mCropImage, which
     * exists only after onCreate has loaded a bitmap, and writes it at quality 30.
     */
    private void submit() {
        if (TextUtils.isEmpty(mImageSavePath)) {
            mImageSavePath = IMAGE_NAME;
        }
        File f = getCameraPhotoFile();
        String imgPath = f.getParentFile().getPath() + File.separator + mImageSavePath;
        imgPath = imgPath.replace(".jpeg", ".jpg").replace(".JPEG", ".jpg");
        FileUtil.deleteFile(imgPath);
        Bitmap pic = mCropImage.cropAndSave();
        BitmapUtil.writeImage(pic, imgPath, 30);
        Intent intent = new Intent();
        Logs.e(TAG, "ImagePath After Crop：" + imgPath);
        intent.putExtra(EXA_IMAGE_PATH, imgPath);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Points under Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES); the returned
     * file is not created here.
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
        // Resolves the Uri to a file path through BitmapUtil; any exception is logged and the
        // screen is not started. No crop type is put, so onCreate picks the avatar type.
        try {
            Intent intent = new Intent(activity, Crop2Activity.class);
            intent.putExtra(Crop2Activity.EXA_IMAGE_PATH, BitmapUtil.getFilePathFromUri(activity, uri));
            intent.putExtra(IS_CUSTOM_TOAST, isCustomToast);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logs.e("", e.getMessage());
        }
    }

    /**
     * cropType is stored as CROP_TYPE: 0 is avatar, 1 is cover.
     */
    public static void start(Activity activity, String imagePath, int cropType, boolean isCustomToast, int requestCode) {
        // Passes the path as given plus the crop type; the caller's onActivityResult receives
        // requestCode and, on success, the saved path under EXA_IMAGE_PATH.
        try {
            Intent intent = new Intent(activity, Crop2Activity.class);
            intent.putExtra(Crop2Activity.EXA_IMAGE_PATH, imagePath);
            intent.putExtra(IS_CUSTOM_TOAST, isCustomToast);
            intent.putExtra(CROP_TYPE, cropType);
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
