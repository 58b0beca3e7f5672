package me.vd.lib.audio.player.event

/** Posted when the audio player is closed. */
class FinishAudioPlayerEvent
