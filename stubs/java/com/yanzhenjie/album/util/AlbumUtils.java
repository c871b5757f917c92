// Stand-in for the album library's helpers: taking a photo with the device's camera app.
package com.yanzhenjie.album.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class AlbumUtils {
    private AlbumUtils() {
    }

    /**
     * Opens the camera app, which writes the photo to outPath; the result comes back to the
     * activity's onActivityResult with requestCode.
     */
    public static void takeImage(Activity activity, int requestCode, File outPath) {
        File parent = outPath.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AndPermission.getFileUri(activity, outPath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }
}
