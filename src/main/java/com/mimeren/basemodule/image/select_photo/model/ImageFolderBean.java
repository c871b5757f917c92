/*
 * Serializable data holder for one image folder entry: its name, path, thumbnail path, list and
 * adapter positions, content Uri, image count and id, all as public mutable fields.
 */
package com.mimeren.basemodule.image.select_photo.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * 图片文件夹bean
 */
public class ImageFolderBean implements Serializable {
    private static final long serialVersionUID = 6645873496414509455L;

    /** 图片文件夹名称 */
    public String fileName;
    /** 图片路径 */
    public String path;
    /** 缩略图 */
    public String thumbnailsPath;
    /** 选择列表位置 */
    public int position;
    /** Adapter选中位置 */
    public int selectPosition;
    /** 对应图片Uri */
    public Uri uri;
    /** 该组图片数量 */
    public int pisNum = 0;
    /** 对应图片id */
    public int _id;
}
