// Stand-in for the NetEase IM SDK's misc service: the in-process server's clock.
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

public class MiscService {
    public InvocationFuture<Long> getServerTime() {
        NimServer.Call<Long> call = new NimServer.Call<>();
        call.succeed(System.currentTimeMillis());
        return call;
    }
}
