// Stand-in for the NetEase IM SDK's vendor push settings (plain holder).
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String hwAppId;
    public String hwCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String vivoCertificateName;
}
