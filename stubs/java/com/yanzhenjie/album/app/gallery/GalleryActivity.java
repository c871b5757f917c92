// Stand-in for the album library's preview screen: pages through the picker's files, checks and unchecks them within the limit.
package com.yanzhenjie.album.app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;

import java.io.File;
import java.util.ArrayList;

/**
 * Works on the picker's own lists: a check here is a check in the picker. RESULT_OK asks the
 * picker to complete.
 */
public class GalleryActivity extends Activity implements Contract.GalleryPresenter {
    private static ArrayList<AlbumFile> sFiles;
    private static ArrayList<AlbumFile> sChecked;
    private static int sLimit;
    private static int sPosition;
    private static int sViewType;

    private ArrayList<AlbumFile> files;
    private ArrayList<AlbumFile> checked;
    private int limit;
    private int current;
    private GalleryView<AlbumFile> view;

    public static void start(Activity from, int requestCode, ArrayList<AlbumFile> files, ArrayList<AlbumFile> checked,
                             int limit, int position, int viewType) {
        sFiles = files;
        sChecked = checked;
        sLimit = limit;
        sPosition = position;
        sViewType = viewType;
        from.startActivityForResult(new Intent(from, GalleryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        files = sFiles;
        checked = sChecked;
        limit = sLimit;
        if (files == null || checked == null || files.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.album_activity_gallery);
        if (sViewType == 1) {
            view = new GalleryViewChat<>(this, this);
        } else {
            findViewById(R.id.btn_finish).setVisibility(View.GONE);
            view = new GalleryView<>(this, this);
        }
        view.setupViews(Widget.getDefaultWidget(), true);
        view.setLayerDisplay(true);
        view.bindData(files);
        view.setCount(checked.size(), limit);
        int position = Math.min(Math.max(sPosition, 0), files.size() - 1);
        view.setCurrentItem(position);
        onCurrentChanged(position);
    }

    @Override
    public void clickItem(int position) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCurrentChanged(int position) {
        current = position;
        AlbumFile file = files.get(position);
        view.setTitle((position + 1) + "/" + files.size());
        view.setLayerText(new File(file.getPath()).getName());
        view.setChecked(file.isChecked());
    }

    @Override
    public void onCheckedChanged() {
        AlbumFile file = files.get(current);
        if (!file.isChecked()) {
            if (checked.size() >= limit) {
                view.toast("最多选择" + limit + "张图片");
                view.setChecked(false);
                return;
            }
            file.setChecked(true);
            checked.add(file);
        } else {
            file.setChecked(false);
            for (int i = checked.size() - 1; i >= 0; i--) {
                if (file.getPath().equals(checked.get(i).getPath())) {
                    checked.remove(i);
                }
            }
        }
        view.setCount(checked.size(), limit);
        view.setChecked(file.isChecked());
    }
}
