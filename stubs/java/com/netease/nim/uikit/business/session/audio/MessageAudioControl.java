// Stand-in for the NetEase UIKit's voice message player (one shared instance) with an auto-play mark.
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageAudioControl extends BaseAudioControl {
    private static MessageAudioControl instance;
    private String autoPlayUuid;

    private MessageAudioControl(Context context) {
        super(context);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    /** Marks the message to be played when its row is next shown; the mark is used up when it starts. */
    public void setAutoPlayItem(IMMessage message, boolean autoPlay) {
        autoPlayUuid = autoPlay && message != null ? message.getUuid() : null;
    }

    public boolean isAutoPlay(IMMessage message) {
        return message != null && message.getUuid().equals(autoPlayUuid);
    }

    /** Plays the downloaded file of an audio message, or its url when it has none. */
    public void startPlayAudio(IMMessage message, AudioControlListener listener) {
        if (isAutoPlay(message)) {
            autoPlayUuid = null;
        }
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        String source = TextUtils.isEmpty(attachment.getPath()) ? attachment.getUrl() : attachment.getPath();
        play(new Playable(message.getUuid(), source == null ? "" : source, attachment.getDuration()), listener);
    }
}
