/*
 * Photo result: the photo list nested under photos.datas, plus certified_photo as a string.
 */
package com.fenvolin.feelike.user.bean;

import java.util.List;

public class GetMyPhotoResult {
    public Photo photos;
    public String certified_photo;

    public static class Photo {
        public List<PhotoData> datas;
    }
}
