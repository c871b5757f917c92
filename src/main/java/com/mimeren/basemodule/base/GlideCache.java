package com.mimeren.basemodule.base;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * description：缓存
 */
@GlideModule
public class GlideCache extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File diskCache = getCacheFile(context);
        // The limit is 1000*1000*1000 = 1,000,000,000 bytes of disk cache.
        builder.setDiskCache(new DiskLruCacheFactory(diskCache.getAbsolutePath(), 1000*1000*1000));
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public static File getCacheFile(Context context) {
        // With write-storage permission and available external storage, images go to the app's external DCIM directory. Otherwise
        // they go to the internal "jliu_base_img" folder, which is created if missing.
        if(AndPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File external = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (external != null)
                return external;
        }
        File file = new File(context.getFilesDir(),"jliu_base_img");
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
