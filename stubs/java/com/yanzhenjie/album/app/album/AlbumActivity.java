// Stand-in for the album library's picker screen: lists the device's images by folder and returns the checked ones through the request's Action.
package com.yanzhenjie.album.app.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.R;
import com.yanzhenjie.album.api.ImageWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.app.gallery.GalleryActivity;
import com.yanzhenjie.album.mvp.ActivitySource;
import com.yanzhenjie.album.util.AlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends Activity implements Contract.AlbumPresenter {
    private static final int CODE_CAMERA = 1;
    private static final int CODE_PREVIEW = 2;
    /** The request being shown; kept until its answer is given, so a recreated screen finds it. */
    private static ImageWrapper sRequest;

    private ImageWrapper request;
    private AlbumView view;
    private List<AlbumFolder> folders;
    private AlbumFolder currentFolder;
    private final ArrayList<AlbumFile> checked = new ArrayList<>();
    private File cameraFile;

    /**
     * The whole request travels in a static field rather than in intent extras as in the library.
     * Only one picker request can be live at a time, and if the process is restarted the field is
     * empty, so onCreate just finishes.
     */
    public static void start(Context context, ImageWrapper request) {
        sRequest = request;
        Intent intent = new Intent(context, AlbumActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = sRequest;
        if (request == null) {
            finish();
            return;
        }
        setContentView(R.layout.album_activity_album);
        if (request.getViewType() == 1) {
            view = new AlbumViewChat(this, this);
        } else {
            findViewById(R.id.iv_menu).setVisibility(View.GONE);
            findViewById(R.id.btn_finish).setVisibility(View.GONE);
            view = new AlbumView(new ActivitySource(this), this);
        }
        view.setupViews(Widget.getDefaultWidget(), request.getColumnCount(), request.hasCamera(), request.getLimitCount());
        // Folders are read on the main thread here, before the screen is first drawn. The
        // library's picker asks for storage permission first and then loads media in a background
        // task.
        folders = loadFolders();
        if (request.getCheckedList() != null) {
            for (AlbumFile file : request.getCheckedList()) {
                AlbumFile loaded = find(folders.get(0).getAlbumFiles(), file.getPath());
                AlbumFile kept = loaded != null ? loaded : file;
                kept.setChecked(true);
                checked.add(kept);
            }
        }
        showFolder(folders.get(0));
        view.setCheckedCount(checked.size());
    }

    /** Images from MediaStore, newest first; when it has none, those in the Pictures folder. */
    private List<AlbumFolder> loadFolders() {
        AlbumFolder all = new AlbumFolder("所有图片");
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        add(all, buckets, albumFile(path, cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // When MediaStore yields no images, this stub lists the public Pictures folder itself,
        // newest change first. The library's picker shows only what MediaStore holds.
        if (all.getAlbumFiles().isEmpty()) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                for (File file : files) {
                    String mimeType = mimeType(file.getName());
                    if (file.isFile() && mimeType != null) {
                        add(all, buckets, albumFile(file.getPath(), dir.getName(), mimeType, file.lastModified() / 1000));
                    }
                }
            }
        }
        List<AlbumFolder> list = new ArrayList<>();
        list.add(all);
        list.addAll(buckets.values());
        return list;
    }

    private static void add(AlbumFolder all, Map<String, AlbumFolder> buckets, AlbumFile file) {
        all.addAlbumFile(file);
        String bucket = file.getBucketName() == null ? "" : file.getBucketName();
        AlbumFolder folder = buckets.get(bucket);
        if (folder == null) {
            folder = new AlbumFolder(bucket);
            buckets.put(bucket, folder);
        }
        folder.addAlbumFile(file);
    }

    private static AlbumFile albumFile(String path, String bucket, String mimeType, long addDate) {
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        file.setBucketName(bucket);
        file.setMimeType(mimeType);
        file.setAddDate(addDate);
        return file;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return null;
    }

    private static AlbumFile find(List<AlbumFile> files, String path) {
        for (AlbumFile file : files) {
            if (file.getPath() != null && file.getPath().equals(path)) {
                return file;
            }
        }
        return null;
    }

    private void showFolder(AlbumFolder folder) {
        currentFolder = folder;
        view.bindAlbumFolder(folder);
    }

    @Override
    public void clickFolderSwitch() {
        PopupMenu popup = new PopupMenu(this, view.mToolbar);
        Menu menu = popup.getMenu();
        for (int i = 0; i < folders.size(); i++) {
            menu.add(Menu.NONE, i, i, folders.get(i).getName() + " (" + folders.get(i).getAlbumFiles().size() + ")");
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showFolder(folders.get(item.getItemId()));
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                view.setArrow(android.R.drawable.arrow_down_float);
            }
        });
        view.setArrow(android.R.drawable.arrow_up_float);
        popup.show();
    }

    @Override
    public void clickCamera(View v) {
        if (checked.size() >= request.getLimitCount() && request.isMultiple()) {
            view.toast("最多选择" + request.getLimitCount() + "张图片");
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        AlbumUtils.takeImage(this, CODE_CAMERA, cameraFile);
    }

    @Override
    public void tryCheckItem(CompoundButton button, int position) {
        AlbumFile file = currentFolder.getAlbumFiles().get(position);
        if (!request.isMultiple()) {
            returnFiles(file);
            return;
        }
        if (button.isChecked()) {
            if (checked.size() >= request.getLimitCount()) {
                button.setChecked(false);
                view.toast("最多选择" + request.getLimitCount() + "张图片");
                return;
            }
            file.setChecked(true);
            checked.add(file);
        } else {
            file.setChecked(false);
            checked.remove(find(checked, file.getPath()));
        }
        view.setCheckedCount(checked.size());
    }

    @Override
    public void tryPreviewItem(int position) {
        if (!request.isMultiple()) {
            returnFiles(currentFolder.getAlbumFiles().get(position));
            return;
        }
        GalleryActivity.start(this, CODE_PREVIEW, currentFolder.getAlbumFiles(), checked,
                request.getLimitCount(), position, request.getViewType());
    }

    @Override
    public void complete() {
        if (checked.isEmpty()) {
            view.toast("请选择图片");
            return;
        }
        returnFiles(checked.toArray(new AlbumFile[0]));
    }

    private void returnFiles(AlbumFile... files) {
        sRequest = null;
        if (request.getResult() != null) {
            request.getResult().onAction(new ArrayList<>(Arrays.asList(files)));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        sRequest = null;
        if (request.getCancel() != null) {
            request.getCancel().onAction("User canceled.");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_PREVIEW) {
            view.setCheckedCount(checked.size());
            if (resultCode == RESULT_OK) {
                complete();
            }
        } else if (requestCode == CODE_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.isFile()) {
            AlbumFile file = albumFile(cameraFile.getPath(), cameraFile.getParentFile().getName(), "image/jpeg", System.currentTimeMillis() / 1000);
            if (!request.isMultiple()) {
                returnFiles(file);
                return;
            }
            folders.get(0).getAlbumFiles().add(0, file);
            if (currentFolder != folders.get(0)) {
                currentFolder.getAlbumFiles().add(0, file);
            }
            file.setChecked(true);
            checked.add(file);
            view.notifyDataSetChanged();
            view.setCheckedCount(checked.size());
        }
    }
}
