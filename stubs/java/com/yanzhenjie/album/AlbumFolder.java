// Stand-in for the album library's folder of files.
package com.yanzhenjie.album;

import java.util.ArrayList;

/**
 * Not Parcelable here, unlike the library's folder.
 */
public class AlbumFolder {
    private final String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
