// Stand-in for the album library's image loader, with a plain default that decodes a small bitmap.
package com.yanzhenjie.album;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public interface AlbumLoader {
    AlbumLoader DEFAULT = new AlbumLoader() {
        /** Longest side, in pixels, of the decoded image. */
        private static final int SIZE = 360;

        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            load(imageView, albumFile.getPath());
        }

        @Override
        public void load(ImageView imageView, String url) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(url, options));
        }
    };

    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}
