/*
 * EventBus message posted by the single-choice callback after each choice, holding the chosen row.
 */
package me.vd.lib.videoplayer.main.player.event

import me.vd.lib.videoplayer.api.bean.MediaCheckedData

class MediaCheckedDataChangedEvent(val mediaCheckedData: MediaCheckedData)
