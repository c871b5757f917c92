package com.fenvolin.feelike.manager;

/**
 * <pre>
 * desc   : 七牛上传凭证
 * </pre>
 * upload_url is where the file is posted, domain the public address that stored files are served
 * under. key may be empty: the storage then picks one and returns it.
 */
public class FileUploadToken {

    private String token;
    private String key;
    private String domain;
    private String upload_url;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }
}
