// Stand-in for the NetEase IM SDK's user profile service, read from NimServer.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserService {
    /** Null for an account NimServer does not know. */
    public NimUserInfo getUserInfo(String account) {
        return NimServer.getUserInfo(account);
    }
}
