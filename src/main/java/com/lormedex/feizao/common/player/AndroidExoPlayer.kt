/*
 * Adapts an ExoPlayer instance to IMediaPlayer. play builds a progressive media source from a URI
 * string, registers one object as both event and video listener, prepares the source and sets
 * playWhenReady. That listener turns ExoPlayer state changes, errors, size changes and first-frame
 * events into calls on the single optional EventListener. A PlayerTimer reports position and
 * duration about once a second while playing; it is started when playback reaches READY or
 * resumes, and cancelled by pause, stop and release. isPaused is set only by pause and cleared by
 * resume and stop.
 */
package com.lormedex.feizao.common.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.mimeren.basemodule.utils.SystemUtil
import java.lang.ref.WeakReference

class AndroidExoPlayer(context: Context) : IMediaPlayer {
    override var isPaused = false
        private set

    private val realPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    /**
     * Built once and reused by every play call; the user agent comes from the app name.
     */
    private val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
        context,
        Util.getUserAgent(
            context,
            SystemUtil.getAppName(context)
        )
    )

    /**
     * The lambda reads eventListener each time it fires, so a listener set after construction
     * still gets progress, and with no listener the values are dropped.
     */
    private val timer = PlayerTimer(
        realPlayer
    ) { cur, total -> eventListener?.onProgress(cur, total) }

    private val realEventListener = object : Player.EventListener, VideoListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            Log.e("Player", error.message ?: "ExoPlayer cause error !!! ")
            eventListener?.onError(Exception(error))
        }

        // With playWhenReady true, both IDLE and ENDED report onEnded. READY reports onStart and
        // restarts the timer, so every return to READY, for example after buffering, begins a
        // fresh one-second cycle. With playWhenReady false, only READY reports anything, and it
        // reports onPause.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                when (playbackState) {
                    Player.STATE_IDLE -> eventListener?.onEnded()
                    Player.STATE_BUFFERING -> eventListener?.onBuffering()
                    Player.STATE_ENDED -> eventListener?.onEnded()
                    Player.STATE_READY -> {
                        eventListener?.onStart()
                        timer.start()
                    }
                }
            } else {
                //是停止了
                if (playbackState == Player.STATE_READY) {
                    eventListener?.onPause()
                }
            }
        }

        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            eventListener?.onSizeChanged(width, height)
        }

        override fun onRenderedFirstFrame() {
            eventListener?.onRenderedFirstFrame()
        }
    }

    override fun play(uriString: String) {
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(uriString))
        // Listeners are attached on each play call rather than at construction, and are detached
        // only in release.
        realPlayer.addListener(realEventListener)
        realPlayer.addVideoListener(realEventListener)
        realPlayer.prepare(videoSource)
        realPlayer.playWhenReady = true
    }

    override fun bindTextureView(textureView: TextureView) {
        realPlayer.setVideoTextureView(textureView)
    }


    override fun setVolume(volume: Float) {
        realPlayer.volume = volume
    }

    override fun pause() {
        // Acts while playing or buffering. isPaused marks an explicit pause, which
        // MediaPlayer.playOrResume later resumes.
        if (isPlaying || realPlayer.playWhenReady && realPlayer.playbackState == Player.STATE_BUFFERING) {
            isPaused = true
            realPlayer.playWhenReady = false
            timer.cancel()
        }
    }

    override fun resume() {
        // Acts whenever playback is not running, so it also sets playWhenReady on a player that
        // has no prepared media.
        if (!isPlaying) {
            isPaused = false
            realPlayer.playWhenReady = true
            timer.start()
        }
    }

    override fun stop() {
        // Acts while playing, paused or buffering. stop(true) drops the media, so the next play
        // must prepare a new source, and isPaused is cleared so that nothing resumes it. A paused
        // player reaches IDLE without playWhenReady, which the listener does not report, so its
        // onEnded is sent here.
        if (isPlaying || isPaused || realPlayer.playbackState == Player.STATE_BUFFERING) {
            val wasPaused = isPaused
            isPaused = false
            realPlayer.stop(true)
            timer.cancel()
            if (wasPaused) {
                eventListener?.onEnded()
            }
        }
    }

    override fun seekTo(positionMs: Long) {
        realPlayer.seekTo(positionMs)
    }

    override fun setRepeatPlay(isRepeatPlay: Boolean) {
        // REPEAT_MODE_ALL loops the prepared source when it ends instead of moving to ENDED.
        realPlayer.repeatMode =
            if (isRepeatPlay) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    override val isPlaying: Boolean
        get() = realPlayer.isPlaying

    /**
     * Only one listener is held; each setEventListener call replaces the previous one.
     */
    private var eventListener: IMediaPlayer.EventListener? = null

    override fun setEventListener(listener: IMediaPlayer.EventListener) {
        eventListener = listener
    }

    override fun release() {
        // The timer and both listeners are detached before the player is released, so no progress
        // or state callbacks reach eventListener afterwards.
        timer.cancel()
        realPlayer.removeVideoListener(realEventListener)
        realPlayer.removeListener(realEventListener)
        realPlayer.release()
        realPlayer.clearVideoSurface()
    }

    /**
     * A Handler that posts itself as the Runnable. The no-argument Handler constructor binds it to
     * the Looper of the thread that creates the player. It holds the player weakly, so once the
     * player is collected the cycle stops rescheduling.
     */
    class PlayerTimer(realPlayer: SimpleExoPlayer, private val block: (Long, Long) -> Unit) :
        Handler(), Runnable {
        private val delayTime = 1000L
        private var isCancel = false
        private val weakRefPlayer = WeakReference(realPlayer)

        /**
         * A cancelled run returns without reposting. Otherwise it reposts every 1000 ms even while
         * paused or buffering, and it reports only while playing. For example, a start at 0 s
         * reports at once, then at about 1 s, 2 s and so on.
         */
        override fun run() {
            if (isCancel) {
                return
            }
            val player = weakRefPlayer.get()
            if (player != null) {
                //播放中才计时
                if (player.isPlaying) {
                    val cur = player.currentPosition
                    val total = player.duration
                    block(cur, total)
                }
                postDelayed(this, delayTime)
            }
        }

        fun start() {
            // Clearing pending posts first keeps a single cycle when start is called twice, as
            // happens on resume followed by READY.
            removeCallbacksAndMessages(null)
            isCancel = false
            post(this)
        }

        fun cancel() {
            // The flag also stops a run that has already been dispatched from reposting itself.
            isCancel = true
            removeCallbacksAndMessages(null)
        }
    }

    companion object {
        private const val TAG = "AndroidExoPlayer"
    }
}
