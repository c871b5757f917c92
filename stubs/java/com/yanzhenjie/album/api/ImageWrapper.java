// Stand-in for the album library's image-picker request (single or multiple choice).
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.util.ArrayList;

public class ImageWrapper {
    private final Context context;
    private boolean multiple = true;
    private int columnCount = 2;
    private int selectCount = Integer.MAX_VALUE;
    private boolean camera = true;
    private int viewType;
    private ArrayList<AlbumFile> checkedList;
    private Action<ArrayList<AlbumFile>> result;
    private Action<String> cancel;

    public ImageWrapper(Context context) {
        this.context = context;
    }

    public ImageWrapper multipleChoice() {
        multiple = true;
        return this;
    }

    public ImageWrapper singleChoice() {
        multiple = false;
        return this;
    }

    public ImageWrapper columnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    /** The most files a multiple choice may hold. */
    public ImageWrapper selectCount(int selectCount) {
        this.selectCount = selectCount;
        return this;
    }

    public ImageWrapper camera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /** 0: the toolbar's menu completes; 1: the chat style, with a finish button and a folder arrow. */
    public ImageWrapper viewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /** Files shown as already checked; they count towards selectCount and are returned unless unchecked. */
    public ImageWrapper checkedList(ArrayList<AlbumFile> checkedList) {
        this.checkedList = checkedList;
        return this;
    }

    public ImageWrapper onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public ImageWrapper onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    public void start() {
        AlbumActivity.start(context, this);
    }

    public boolean isMultiple() {
        return multiple;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The most files that may be checked: selectCount for a multiple choice, else 1. */
    public int getLimitCount() {
        return multiple ? selectCount : 1;
    }

    public boolean hasCamera() {
        return camera;
    }

    public int getViewType() {
        return viewType;
    }

    public ArrayList<AlbumFile> getCheckedList() {
        return checkedList;
    }

    public Action<ArrayList<AlbumFile>> getResult() {
        return result;
    }

    public Action<String> getCancel() {
        return cancel;
    }
}
