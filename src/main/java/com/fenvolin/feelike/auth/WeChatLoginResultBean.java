/*
 * Carries the outcome of a WeChat login: a TYPE value, plus code and error strings filled in by
 * whoever builds it.
 */
package com.fenvolin.feelike.auth;

/**
 * <pre>
 * desc   : 微信登录结果
 * </pre>
 */
public class WeChatLoginResultBean {

    public String loginType;
    public enum TYPE {
        SUCCESS,
        CANCEL,
        REJECT,
        ERROR
    }
    public TYPE type;

    public String code;
    public String errorCode;
    public String errorString;
}
