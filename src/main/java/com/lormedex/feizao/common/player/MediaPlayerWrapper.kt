/*
 * Registers itself with MediaPlayersFactory so that starting one wrapped player stops the others.
 * play, resume, pause, stop and release keep this instance's entry in the shared registry in step
 * with its state.
 */
package com.lormedex.feizao.common.player

import android.content.Context

class MediaPlayerWrapper(context: Context) : MediaPlayer(context) {

    override fun play(uriString: String) {
        // Runs before super.play, so if this instance is already playing it is stopped too,
        // through its own stop override.
        MediaPlayersFactory.stopPlayers()
        super.play(uriString)
        MediaPlayersFactory.addPlayer(this)
    }

    override fun resume() {
        super.resume()
        MediaPlayersFactory.addPlayer(this)
    }

    override fun pause() {
        super.pause()
        MediaPlayersFactory.removePlayer(this)
    }


    override fun stop() {
        super.stop()
        MediaPlayersFactory.removePlayer(this)
    }


    override fun release() {
        super.release()
        MediaPlayersFactory.removePlayer(this)
    }
}
