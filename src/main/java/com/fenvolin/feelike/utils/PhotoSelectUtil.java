/*
 * Wraps runtime permission checks, camera capture and the Album image picker behind static helpers
 * for activities and fragments. A capture first makes sure camera and storage access are granted,
 * then names a timestamped JPEG in the public Pictures directory and starts the camera with
 * REQUEST_CAMERA, returning that File so the caller can read it once the activity result arrives.
 * Denials go to a BaseSelectResult, whose default handling shows one explanatory dialog. The album
 * helpers configure a four-column image grid and pass the picked AlbumFile list, or a cancel
 * message, to a SelectAlbumListener when one is given.
 */
package com.fenvolin.feelike.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mimeren.basemodule.utils.PermissionUtil;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.ui.dialog.NormalDialog;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.util.AlbumUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectUtil {
    /**
     * Request code sent with every camera capture, so the host activity can tell the capture
     * result apart from other results it receives.
     */
    public static final int REQUEST_CAMERA = 0x1021;
    public static final int REQUEST_ALBUM = 0x1011;
    public static final int REQUEST_CROP = 0x1020;

    /**
     * Asks for the camera and storage groups through AndPermission and reports to result; nothing
     * happens on grant or denial when result is null.
     */
    public static void takePhoto(final Activity context, final BaseSelectResult result) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> strings) {
                        // The grant callback lists what was granted, and capture starts only if
                        // camera, read and write storage are all in it.
                        if (strings.contains(Permission.CAMERA) && strings.contains(Permission.READ_EXTERNAL_STORAGE) && strings.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                            if (null != result) {
                                // Goes through the single-argument overload, which checks camera
                                // and write access again on API 23 and up, so result.onGranted
                                // receives null if that check fails and no capture was started.
                                File cameraFile = PhotoSelectUtil.takePhoto(context);
                                result.onGranted(cameraFile);
                            }
                        }
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> strings) {
                        if (null != result) {
                            result.onDenied(strings);
                        }
                    }
                })
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                        // Resumes the request at once without showing any explanation to the user.
                        executor.execute();
                    }
                })
                .start();
    }

    /**
     * Returns the target file when capture started, or null after asking the system for whichever
     * of camera and write access is missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static File takePhoto(final Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0动态权限
            boolean cameraPermission = PermissionUtil.permissionIsGranted(context, Manifest.permission.CAMERA);
            boolean writePermission = PermissionUtil.permissionIsGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (cameraPermission && writePermission) {
                //有摄像头和存储权限
                return cameraWithPermission(context);
            } else if (cameraPermission) {
                //有摄像头权限, 没有存储权限
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4097);
            } else if (writePermission) {
                //有存储权限, 没有摄像头权限
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4097);
            } else {
                //摄像头存储权限都没有
                context.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4097);
            }
            // Null tells the caller that capture did not start and must be retried once the
            // permission is granted.
            return null;
        }
        // Below API 23 these permissions are granted at install time, so capture starts directly.
        return cameraWithPermission(context);
    }

    /**
     * 相机拍摄照片
     */
    public static File cameraWithPermission(Activity activity) {
        // The file is returned before anything is written; it holds a photo only after the camera
        // reports success for REQUEST_CAMERA.
        File file = getCameraPhotoFile();
        AlbumUtils.takeImage(activity, PhotoSelectUtil.REQUEST_CAMERA, file);
        return file;
    }

    /**
     * 相机拍摄照片，回调到对应Fragment中处理
     */
    public static File cameraWithPermission(Fragment fragment) {
        File file = getCameraPhotoFile();
        // Capture is launched from the fragment's host activity, so the result comes back through
        // that activity with REQUEST_CAMERA.
        AlbumUtils.takeImage(fragment.getActivity(), PhotoSelectUtil.REQUEST_CAMERA, file);
        return file;
    }

    private static File getCameraPhotoFile() {
        File dirPictures = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps names distinct between captures, for example
        // feelike_1700000000000.jpg.
        return new File(dirPictures, "feelike_" + System.currentTimeMillis() + ".jpg");
    }

    private static void showNoCameraPermissionDialog(final Activity context) {
        //需要权限对话弹窗
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        // The dialog cannot be dismissed by touching outside it and offers a single positive
        // button.
        builder.isCancelableOnTouchOutside(false)
                .message(R.string.request_camera_permission_for_avatar)
                .singlePositiveButton(true);
        NormalDialog dialog = builder.create();
        dialog.show();
    }

    private static void showNoStoragePermissionDialog(final Activity context) {
        //需要权限对话弹窗
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.isCancelableOnTouchOutside(false)
                .message(R.string.no_storage_permission_for_upload)
                .singlePositiveButton(true);
        NormalDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 拍照操作的回调，需要处理onGranted,onDenied等操作
     */
    public static abstract class BaseSelectResult {
        /**
         * Kept so the default onDenied has an activity in which to show its dialog.
         */
        private Activity context;

        public BaseSelectResult(Activity context) {
            this.context = context;
        }

        /**
         * May receive null when the follow-up permission check did not start a capture.
         */
        public abstract void onGranted(File data);

        public void onDenied(List<String> strings) {
            // Camera denial takes precedence, so when both camera and storage are denied only the
            // camera dialog appears.
            if (strings.contains(Permission.CAMERA)) {
                //摄像机权限拒绝回调
                PhotoSelectUtil.showNoCameraPermissionDialog(context);
            } else {
                //sd卡存储权限回调
                PhotoSelectUtil.showNoStoragePermissionDialog(context);
            }
        }
    }

    /**
     * Multi-choice picker that caps the selection at selectCountSub and pre-checks mAlbumFiles, so
     * an earlier selection can be reopened and edited.
     */
    public static void openPhotoAlbum(ArrayList<AlbumFile> mAlbumFiles,
                                      int selectCountSub, final Activity context, boolean isCamera, final SelectAlbumListener listener) {
        Album.image(context)
                .multipleChoice()
                .columnCount(4)
                .selectCount(selectCountSub)
                .camera(isCamera)
                .viewType(1)
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        if (null != listener) {
                            listener.onAction(result);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        if (null != listener) {
                            listener.onCancel(result);
                        }
                    }
                })
                .start();
    }

    /**
     * Multi-choice picker with no count cap or pre-checked items set here, so the library's
     * defaults apply.
     */
    public static void openMultiPhotoAlbum(final Activity context, boolean isCamera, final SelectAlbumListener listener) {
        Album.image(context)
                .multipleChoice()
                .columnCount(4)
                .camera(isCamera)
                .viewType(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        if (null != listener) {
                            listener.onAction(result);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        if (null != listener) {
                            listener.onCancel(result);
                        }
                    }
                })
                .start();
    }

    /**
     * Single-choice picker; the result still arrives as a list.
     */
    public static void openSinglePhotoAlbum(final Activity context, boolean isCamera, final SelectAlbumListener listener) {
        Album.image(context)
                .singleChoice()
                .columnCount(4)
                .camera(isCamera)
                .viewType(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        if (null != listener) {
                            listener.onAction(result);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        if (null != listener) {
                            listener.onCancel(result);
                        }
                    }
                })
                .start();
    }

    /**
     * Receives the picker outcome; onAction gets the chosen files and onCancel gets the picker's
     * cancel message.
     */
    public interface SelectAlbumListener {
        void onAction(ArrayList<AlbumFile> mAlbumFiles);

        void onCancel(@NonNull String result);
    }
}
