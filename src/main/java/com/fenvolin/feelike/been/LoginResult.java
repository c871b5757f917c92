package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 登录/刷新token返回
 * </pre>
 * im is absent when the server has no IM account for the user.
 */
public class LoginResult {

    private String token;
    private ImBean im;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ImBean getIm() {
        return im;
    }

    public void setIm(ImBean im) {
        this.im = im;
    }

    /**
     * IM account and its login token.
     */
    public static class ImBean {
        private String accid;
        private String accid_token;

        public String getAccid() {
            return accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getAccid_token() {
            return accid_token;
        }

        public void setAccid_token(String accid_token) {
            this.accid_token = accid_token;
        }
    }
}
