/*
 * Uploads one local file to object storage in two steps. It fetches an upload token from the app
 * server, choosing the request by UploadType. It then posts the file as a multipart form to the
 * token's upload address and builds the public address from the token's domain and the returned
 * key. Both steps run in one RxJava chain on the io scheduler, and the UploadCallback gets the
 * result on the main thread. One shared instance and OkHttpClient serve all uploads; the Activity
 * overload adds a check that drops results for a finishing or destroyed activity.
 */
package com.fenvolin.feelike.manager;

import android.app.Activity;

import com.fenvolin.feelike.net.AppDataService;
import com.fenvolin.feelike.net.BaseResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimeren.basemodule.network.ApiException;
import com.mimeren.basemodule.network.RetrofitManger;
import com.mimeren.basemodule.utils.TextUtil;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <pre>
 * desc   : 文件上传(七牛表单上传)
 * </pre>
 * Asks the server for an upload token of the given type, posts the file with it, and reports the
 * stored file's address on the main thread.
 */
public class FileUploadManager {

    public static final int UPLOAD_FAILED = 0;
    public static final int UPLOAD_SUCCESS = 1;

    public enum UploadType {
        /** 用户资料图片 */
        TYPE_USER,
        /** 认证、反馈等图片 */
        TYPE_NORMAL,
        /** 动态的图片和语音 */
        TYPE_CIRCLE
    }

    public interface UploadCallback {
        /**
         * code is UPLOAD_SUCCESS with the file's address, or UPLOAD_FAILED with a null url.
         */
        void uploadResult(int code, String url);
    }

    private static final FileUploadManager INSTANCE = new FileUploadManager();

    private final OkHttpClient client = new OkHttpClient();

    private FileUploadManager() {
    }

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }

    public void uploadFile(UploadType type, String path, UploadCallback callback) {
        AppDataService service = RetrofitManger.getInstance().getService(AppDataService.class);
        // The extension after the last dot, without the dot: "/a/b.jpg" gives "jpg"; a null path
        // or one with no dot gives "".
        String suffix = path == null || path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.') + 1);
        Observable<BaseResult<FileUploadToken>> tokenRequest;
        // Only TYPE_USER and TYPE_CIRCLE send the suffix; TYPE_NORMAL falls to default and asks
        // for a token without one.
        switch (type) {
            case TYPE_USER:
                tokenRequest = service.getUserFileUploadToken(suffix);
                break;
            case TYPE_CIRCLE:
                tokenRequest = service.getDynamicFileUploadToken(suffix);
                break;
            default:
                tokenRequest = service.getFileUploadToken();
                break;
        }
        // Every error, whether from the token request, the upload or reading the reply, reaches
        // the callback only as UPLOAD_FAILED with a null url; its cause is dropped.
        tokenRequest.map(result -> {
            // A failed status or missing data becomes an ApiException, which ends the chain in the
            // error branch; a null status falls back to CODE_NORMAL.
            if (!result.isSuccess() || result.getData() == null) {
                throw new ApiException(result.getStatus() == null ? ApiException.CODE_NORMAL : result.getStatus(), result.getMessage());
            }
            // Runs inside map on the io thread, so the blocking OkHttp call in upload stays off
            // the main thread. A null path makes new File throw, and that also ends in the error
            // branch.
            return upload(result.getData(), new File(path));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> callback.uploadResult(UPLOAD_SUCCESS, url),
                        e -> callback.uploadResult(UPLOAD_FAILED, null));
    }

    /**
     * The same, but the result is dropped once activity is finishing or gone.
     */
    public void uploadFile(UploadType type, String path, UploadCallback callback, Activity activity) {
        uploadFile(type, path, (code, url) -> {
            // Checked when the result arrives on the main thread, not when the upload starts; the
            // upload itself runs to the end either way.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                callback.uploadResult(code, url);
            }
        });
    }

    /**
     * Posts the file as a form with token, key and file, and returns domain joined with the key
     * that the storage answers with.
     */
    private String upload(FileUploadToken token, File file) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token.getToken() == null ? "" : token.getToken());
        // With an empty key the field is left out, and the storage picks the name and returns it
        // in its reply.
        if (TextUtil.isNotEmpty(token.getKey())) {
            body.addFormDataPart("key", token.getKey());
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(token.getUpload_url()).post(body.build()).build();
        // try-with-resources closes the response and its body on every path, exceptions included.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new ApiException(response.code(), response.message());
            }
            // The reply must parse as a JSON object; anything else throws, and map routes that to
            // UPLOAD_FAILED.
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            String key = reply.has("key") ? reply.get("key").getAsString() : token.getKey();
            String domain = token.getDomain() == null ? "" : token.getDomain();
            // Joins with exactly one slash: domain "img" and key "a.jpg" give "img/a.jpg", domain
            // "img/" gives the same, and an empty domain returns the bare key.
            return domain.endsWith("/") || domain.isEmpty() ? domain + key : domain + "/" + key;
        }
    }
}
