package com.fenvolin.feelike.constant;

import android.os.Environment;

import com.mimeren.basemodule.BaseSdk;

import java.io.File;

/**
 * <pre>
 * desc   : 缓存目录
 * </pre>
 * Read after BaseSdk.init0, which gives the context. GLIDE_IMAGE_PATH is the external folder that
 * GlideCache uses when storage may be written.
 */
public class Constant {

    public static final String ABLUM_IMAGE_PATH = new File(BaseSdk.getContext().getFilesDir(), "album").getAbsolutePath();

    public static final String IMAGE_PATH = new File(BaseSdk.getContext().getFilesDir(), "image").getAbsolutePath();

    public static final String GLIDE_IMAGE_PATH = path(BaseSdk.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM));

    /**
     * "" when there is no external storage.
     */
    private static String path(File dir) {
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
