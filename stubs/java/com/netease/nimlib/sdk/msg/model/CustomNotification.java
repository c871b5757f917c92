// Stand-in for the NetEase IM SDK's custom (non-stored) notification between accounts.
package com.netease.nimlib.sdk.msg.model;

/**
 * Every field is fixed by the constructor here. The SDK's class is instead created empty and
 * filled through setters.
 */
public class CustomNotification {
    private final String fromAccount;
    private final String sessionId;
    private final String content;
    private final long time;

    public CustomNotification(String fromAccount, String sessionId, String content, long time) {
        this.fromAccount = fromAccount;
        this.sessionId = sessionId;
        this.content = content;
        this.time = time;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
