// Stand-in for the NetEase IM SDK's message observers.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/**
 * In the SDK this is an interface obtained through NIMClient.getService. Here it is a plain class
 * whose observe calls go straight to NimServer.
 */
public class MsgServiceObserve {
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimServer.observe(NimServer.EVENT_RECEIVE, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimServer.observe(NimServer.EVENT_STATUS, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimServer.observe(NimServer.EVENT_RECENT, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        NimServer.observe(NimServer.EVENT_REVOKE, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimServer.observe(NimServer.EVENT_CUSTOM, observer, register);
    }
}
