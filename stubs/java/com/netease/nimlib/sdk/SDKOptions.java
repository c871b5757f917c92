// Stand-in for the NetEase IM SDK's init options (plain holder).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public String appKey;
    public boolean preloadAttach;
    public MixPushConfig mixPushConfig;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
