/*
 * IOException that carries an integer code along with its message, so callers can tell kinds of
 * failure apart. HttpHeadInterceptor throws it with the constants below, or with an HTTP status as
 * the code.
 */
package com.mimeren.basemodule.network;

import java.io.IOException;

public class ApiException extends IOException {
    public static final int CODE_NORMAL = 0;
    public static final int CODE_CONNECT_TIME_OUT = 1;
    public static final int CODE_CONNECT_EXCEPTION = 2;
    public static final int CODE_UNkNOW_HOST_EXCEPTION = 3;
    private int code;
    private String resultStr;

    public ApiException() {
    }

    /**
     * Message-only and no-argument instances keep code 0, CODE_NORMAL.
     */
    public ApiException(String message) {
        this(CODE_NORMAL, message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, String resultStr) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
