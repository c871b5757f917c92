// Stand-in for the album library's entry point: configuration and the image picker.
package com.yanzhenjie.album;

import android.content.Context;

import com.yanzhenjie.album.api.ImageWrapper;

public final class Album {
    private static AlbumConfig sAlbumConfig;

    private Album() {
    }

    public static void initialize(AlbumConfig albumConfig) {
        sAlbumConfig = albumConfig;
    }

    public static AlbumConfig getAlbumConfig() {
        if (sAlbumConfig == null) {
            sAlbumConfig = AlbumConfig.newBuilder(null).build();
        }
        return sAlbumConfig;
    }

    /** A picker of the device's images. */
    public static ImageWrapper image(Context context) {
        return new ImageWrapper(context);
    }
}
