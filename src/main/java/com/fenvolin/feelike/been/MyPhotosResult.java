/*
 * Photo album response: the url of the life photo in use, the life photo with its certification
 * status, and the list of photos. The getters return the stored objects themselves, not copies.
 */
package com.fenvolin.feelike.been;

import java.util.List;

/**
 * <pre>
 * desc   : 相册信息bean
 * </pre>
 */
public class MyPhotosResult {

    private String using_life_photo_url;

    public String getUsing_life_photo_url() {
        return using_life_photo_url;
    }

    public void setUsing_life_photo_url(String using_life_photo_url) {
        this.using_life_photo_url = using_life_photo_url;
    }

    private LifePhoto life_photo;

    /**
     * Stays null until it is set, so callers must handle a null list.
     */
    private List<MyPhoto> photos;

    public LifePhoto getLife_photo() {
        return life_photo;
    }

    public void setLife_photo(LifePhoto life_photo) {
        this.life_photo = life_photo;
    }

    public List<MyPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<MyPhoto> photos) {
        this.photos = photos;
    }
}
