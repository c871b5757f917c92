// Stand-in for CompressHelper: scales an image down to fit 720x960 and re-encodes it as JPEG in the cache dir.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static CompressHelper sDefault;
    private final File destDir;

    private CompressHelper(Context context) {
        destDir = new File(context.getCacheDir(), "compress");
    }

    public static synchronized CompressHelper getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new CompressHelper(context.getApplicationContext());
        }
        return sDefault;
    }

    /**
     * A JPEG copy of the image that fits MAX_WIDTH x MAX_HEIGHT (either way round), keeping the
     * aspect ratio. The original file is returned when it cannot be decoded or written.
     */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int maxW = options.outWidth > options.outHeight ? MAX_HEIGHT : MAX_WIDTH;
        int maxH = options.outWidth > options.outHeight ? MAX_WIDTH : MAX_HEIGHT;
        float scale = Math.min(1f, Math.min((float) maxW / options.outWidth, (float) maxH / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return file;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(destDir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return file;
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            return file;
        } finally {
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
        return out;
    }
}
