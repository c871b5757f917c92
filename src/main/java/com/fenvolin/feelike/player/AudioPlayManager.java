package com.fenvolin.feelike.player;

import android.content.Context;

import com.fenvolin.feelike.constant.AudioPlayEvent;
import com.lormedex.feizao.common.player.IMediaPlayer;
import com.lormedex.feizao.common.player.MediaPlayer;
import com.lormedex.feizao.common.player.MediaPlayersFactory;
import com.mimeren.basemodule.RxBus;

/**
 * <pre>
 * desc   : 语音播放(全局只播一条)
 * </pre>
 * One player for the whole app. Its events go to the listener set last, which is the view showing
 * the current audio, and each change of state is also sent on RxBus as an AudioPlayEvent.
 */
public class AudioPlayManager {

    public enum AudioStatus {
        PLAYING, PAUSED, STOPPED
    }

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer player;
    private String currentUrl;
    private IMediaPlayer.EventListener eventListener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        player = MediaPlayersFactory.INSTANCE.create(context);
        player.setEventListener(new IMediaPlayer.DefaultEventListener() {
            @Override
            public void onBuffering() {
                if (eventListener != null) eventListener.onBuffering();
            }

            @Override
            public void onProgress(long currentMs, long totalMs) {
                if (eventListener != null) eventListener.onProgress(currentMs, totalMs);
            }

            @Override
            public void onError(Exception e) {
                if (eventListener != null) eventListener.onError(e);
                sendStatus(AudioStatus.STOPPED);
            }

            @Override
            public void onPause() {
                if (eventListener != null) eventListener.onPause();
                sendStatus(AudioStatus.PAUSED);
            }

            @Override
            public void onStart() {
                if (eventListener != null) eventListener.onStart();
                sendStatus(AudioStatus.PLAYING);
            }

            @Override
            public void onEnded() {
                if (eventListener != null) eventListener.onEnded();
                sendStatus(AudioStatus.STOPPED);
            }
        });
    }

    private void sendStatus(AudioStatus status) {
        if (currentUrl != null) {
            RxBus.getInstance().send(new AudioPlayEvent(status, currentUrl));
        }
    }

    /**
     * Starts url from the beginning, stopping whatever played before.
     */
    public void play(String url) {
        currentUrl = url;
        player.play(url);
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    /**
     * Pauses the current audio while it plays, resumes it after a pause, and plays it again after
     * it ended or stopped.
     */
    public void startOrPause() {
        if (player.isPlaying()) {
            player.pause();
        } else if (player.isPaused()) {
            player.resume();
        } else if (currentUrl != null) {
            player.play(currentUrl);
        }
    }

    public boolean isCurrentAudio(String url) {
        return url != null && url.equals(currentUrl);
    }

    public boolean isPlaying(String url) {
        return isCurrentAudio(url) && player.isPlaying();
    }

    public void setEventListener(IMediaPlayer.EventListener listener) {
        eventListener = listener;
    }
}
