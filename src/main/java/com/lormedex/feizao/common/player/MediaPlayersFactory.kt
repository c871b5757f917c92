/*
 * Creates players and keeps a registry of the wrapped ones that are currently active. By default
 * create returns a MediaPlayerWrapper, which joins the registry when it plays or resumes; with
 * associated set to false it returns a plain MediaPlayer that is never tracked.
 */
package com.lormedex.feizao.common.player

import android.content.Context
import kotlin.jvm.JvmOverloads

object MediaPlayersFactory {

    /**
     * Holds each registered player strongly until it pauses, stops or is released, with at most
     * one entry per instance.
     */
    private val players = mutableListOf<IMediaPlayer>()

    @JvmOverloads
    fun create(context: Context, associated: Boolean = true) =
        if (associated) MediaPlayerWrapper(context) else MediaPlayer(context)

    internal fun addPlayer(player: IMediaPlayer) {
        if (!players.contains(player)) {
            players.add(player)
        }
    }

    internal fun removePlayer(player: IMediaPlayer) {
        if (players.contains(player)) {
            players.remove(player)
        }
    }

    internal fun stopPlayers() {
        // Iterate over a copy: stopping a player removes it from the list
        players.toList().forEach {
            // Registered players that are not currently playing are skipped and stay in the list.
            if (it.isPlaying) {
                it.stop()
            }
        }
    }
}
