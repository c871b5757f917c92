package com.fenvolin.feelike.message

import com.netease.nim.uikit.business.session.audio.BaseAudioControl

/**
 * Runs the row's voice animation while its clip plays. Events for a clip the recycled row no
 * longer shows are ignored.
 */
class OtherVoiceOnPlayListener(private val holder: ChatAdapter.HolderOtherVoice) : BaseAudioControl.AudioControlListener {

    override fun onAudioStart(playable: BaseAudioControl.Playable?) {
        if (holder.currentMsg?.let { playable?.isTheSame(it) } == true) holder.play()
    }

    override fun onAudioEnd(playable: BaseAudioControl.Playable?) {
        if (holder.currentMsg?.let { playable?.isTheSame(it) } == true) holder.stop()
    }
}
