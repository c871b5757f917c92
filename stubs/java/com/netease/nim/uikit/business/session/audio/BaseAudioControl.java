// Stand-in for the NetEase UIKit's audio player: plays one clip at a time with android.media.MediaPlayer.
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class BaseAudioControl {
    /** Told when the clip it was given to starts and when it ends (finished, stopped or unplayable). */
    public interface AudioControlListener {
        void onAudioStart(Playable playable);

        void onAudioEnd(Playable playable);
    }

    /** The clip of one message. */
    public static class Playable {
        private final String uuid;
        private final String source;
        private final long duration;

        public Playable(String uuid, String source, long duration) {
            this.uuid = uuid;
            this.source = source;
            this.duration = duration;
        }

        /** A file path or a url. */
        public String getSource() {
            return source;
        }

        public long getDuration() {
            return duration;
        }

        public boolean isTheSame(IMMessage message) {
            return message != null && uuid.equals(message.getUuid());
        }
    }

    protected final Context context;
    private MediaPlayer player;
    private Playable playing;
    private AudioControlListener listener;

    protected BaseAudioControl(Context context) {
        this.context = context.getApplicationContext();
    }

    public Playable getPlayingAudio() {
        return playing;
    }

    public boolean isPlayingAudio() {
        return playing != null;
    }

    public AudioControlListener getAudioControlListener() {
        return listener;
    }

    /** Moves the running clip's events to another listener (null: nobody). */
    public void changeAudioControlListener(AudioControlListener listener) {
        this.listener = listener;
    }

    /** Stops any clip first; a clip that cannot be played ends at once. */
    protected void play(Playable playable, AudioControlListener listener) {
        stopAudio();
        this.listener = listener;
        playing = playable;
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> stopAudio());
        player.setOnErrorListener((mp, what, extra) -> {
            stopAudio();
            return true;
        });
        try {
            if (playable.getSource().contains("://")) {
                player.setDataSource(context, Uri.parse(playable.getSource()));
            } else {
                player.setDataSource(playable.getSource());
            }
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopAudio();
            return;
        }
        if (this.listener != null) {
            this.listener.onAudioStart(playable);
        }
    }

    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        Playable ended = playing;
        playing = null;
        if (ended != null && listener != null) {
            listener.onAudioEnd(ended);
        }
    }
}
