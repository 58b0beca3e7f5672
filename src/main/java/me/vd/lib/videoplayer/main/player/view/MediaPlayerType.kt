/*
 * Player style choices, Serializable so a value can be stored in a Bundle.
 */
package me.vd.lib.videoplayer.main.player.view

import java.io.Serializable

enum class MediaPlayerType : Serializable { PLAYER_STYLE_1, PLAYER_STYLE_2, PLAYER_STYLE_3 }
