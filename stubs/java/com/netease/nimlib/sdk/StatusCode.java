// Stand-in for the NetEase IM SDK's online status codes.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT, PWD_ERROR;

    /** True for the states the client cannot leave by logging in again with the same session. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == PWD_ERROR;
    }
}
