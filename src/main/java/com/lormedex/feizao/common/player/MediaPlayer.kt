/*
 * Delegates every IMediaPlayer member to a wrapped player, by default an AndroidExoPlayer built
 * from the same context. On top of that it adds helpers that choose between play, resume and stop
 * based on the current state. Because the class is open, subclasses can override any delegated
 * call. The companion changes device-wide audio settings through the system AudioManager, which it
 * obtains from the BaseSdk context.
 */
package com.lormedex.feizao.common.player

import android.content.Context
import android.media.AudioManager
import android.view.TextureView
import com.mimeren.basemodule.BaseSdk
import kotlin.jvm.JvmOverloads

open class MediaPlayer
/**
 * Gives Java callers a constructor that takes only a context.
 */
@JvmOverloads
constructor(
    context: Context, private val player: IMediaPlayer = AndroidExoPlayer(context)
) : IMediaPlayer {

    companion object {

        fun setAudioMode(mode: Int) {
            // The safe cast yields null when the service is not an AudioManager, and the call is
            // then skipped.
            audioManager()?.setMode(mode)
        }

        private fun audioManager() =
                BaseSdk.getContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        fun raiseMusicVolume() {
            // Each call moves the music stream by one step and shows the system volume UI.
            audioManager()?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
        }

        fun lowerMusicVolume() {
            audioManager()?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
        }

        /**
         * Reports false when no AudioManager is available.
         */
        fun isWiredHeadsetOn() = audioManager()?.isWiredHeadsetOn ?: false
    }

    fun playOrResume(uriString: String) {
        // After an explicit pause, uriString is ignored and the paused media resumes; otherwise a
        // new source is prepared and played.
        if (isPaused) {
            resume()
        } else {
            play(uriString)
        }
    }

    fun stopAndPlay(uriString: String) {
        // A paused player is not stopped here; play prepares the new source over it.
        if (isPlaying) {
            stop()
        }
        play(uriString)

    }

    fun playOrStop(uriString: String) {
        // Toggles: a playing player is stopped and the URI is not used.
        if (isPlaying) {
            stop()
        } else {
            play(uriString)
        }
    }

    override fun bindTextureView(textureView: TextureView) = player.bindTextureView(textureView)

    override val isPaused: Boolean get() = player.isPaused

    override val isPlaying: Boolean get() = player.isPlaying

    override fun pause() = player.pause()

    override fun play(uriString: String) = player.play(uriString)

    override fun release() = player.release()

    override fun resume() = player.resume()

    override fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    override fun setEventListener(listener: IMediaPlayer.EventListener) = player.setEventListener(listener)

    override fun setRepeatPlay(isRepeatPlay: Boolean) = player.setRepeatPlay(isRepeatPlay)

    override fun setVolume(volume: Float) = player.setVolume(volume)

    override fun stop() = player.stop()
}
