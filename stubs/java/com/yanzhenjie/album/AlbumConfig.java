// Stand-in for the album library's configuration.
package com.yanzhenjie.album;

import android.content.Context;

import java.util.Locale;

public class AlbumConfig {
    private final AlbumLoader albumLoader;

    private AlbumConfig(Builder builder) {
        // With no loader set, this stub falls back to a default that decodes and shows the image.
        // The library's default loader draws nothing, so apps there must supply their own.
        albumLoader = builder.albumLoader == null ? AlbumLoader.DEFAULT : builder.albumLoader;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public AlbumLoader getAlbumLoader() {
        return albumLoader;
    }

    public static final class Builder {
        private AlbumLoader albumLoader;

        private Builder() {
        }

        public Builder setAlbumLoader(AlbumLoader albumLoader) {
            this.albumLoader = albumLoader;
            return this;
        }

        /** The stand-in's screens have fixed Chinese texts, so the locale is not used. */
        public Builder setLocale(Locale locale) {
            return this;
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }
    }
}
