package com.fenvolin.feelike.message

import android.view.View

import com.netease.nim.uikit.business.session.audio.MessageAudioControl

/**
 * Plays the row's voice message; a tap on the one playing stops it.
 */
class MyVoiceClickListener(private val holder: ChatAdapter.HolderMyVoice) : View.OnClickListener {
    override fun onClick(v: View?) {
        val message = holder.currentMsg ?: return
        val audioControl = MessageAudioControl.getInstance(holder.context)
        if (audioControl.playingAudio?.isTheSame(message) == true) {
            audioControl.stopAudio()
            return
        }
        holder.initPlayAnim()
        audioControl.startPlayAudio(message, holder.onPlayListener)
    }
}
