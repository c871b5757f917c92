// Stand-in for the NetEase IM SDK's login service, checked against the accounts in NimServer.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;

public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        NimServer.Call<LoginInfo> call = new NimServer.Call<>();
        NimServer.login(info, call);
        return call;
    }

    public void logout() {
        NimServer.logout();
    }
}
