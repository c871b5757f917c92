/*
 * Defines the contract shared by the player classes: a play, pause, resume and stop lifecycle,
 * output and volume settings, state queries, and one event listener. DefaultEventListener
 * implements every callback as a no-op, so callers can subclass it and override only the events
 * they need.
 */
package com.lormedex.feizao.common.player

import android.view.TextureView

interface IMediaPlayer {

    fun bindTextureView(textureView: TextureView)

    fun play(uriString: String)

    fun setVolume(volume: Float)

    fun pause()

    fun resume()

    fun stop()

    fun seekTo(positionMs: Long)

    fun setRepeatPlay(isRepeatPlay: Boolean)

    val isPlaying: Boolean

    val isPaused: Boolean

    fun setEventListener(listener: EventListener)

    fun release()


    interface EventListener {

        fun onBuffering()

        fun onSizeChanged(width: Int, height: Int)

        // Both values are in milliseconds; AndroidExoPlayer sends them from its timer only while
        // playing.
        fun onProgress(currentMs: Long, totalMs: Long)

        fun onError(e: Exception)

        fun onPause()

        fun onStart()

        fun onEnded()

        fun onRenderedFirstFrame()
    }

    open class DefaultEventListener : EventListener {
        override fun onPause() {
        }

        override fun onBuffering() {

        }

        override fun onSizeChanged(width: Int, height: Int) {

        }

        override fun onProgress(currentMs: Long, totalMs: Long) {

        }

        override fun onError(e: Exception) {

        }

        override fun onStart() {

        }

        override fun onEnded() {

        }

        override fun onRenderedFirstFrame() {

        }

    }
}
