/*
 * Carries an audio playback status together with the url it applies to, both fixed at
 * construction.
 */
package com.fenvolin.feelike.constant

import com.fenvolin.feelike.player.AudioPlayManager

class AudioPlayEvent constructor(status: AudioPlayManager.AudioStatus, url: String) {

    val status: AudioPlayManager.AudioStatus
    val url: String

    init {
        this.status = status
        this.url = url
    }
}
