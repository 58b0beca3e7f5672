package me.vd.lib.audio.player.ui.view

/** A screen that closes on a downward swipe; its handler is told when the swipe starts. */
interface TouchHandleDown {
    val handler: DragHandler

    interface DragHandler {
        fun onDragStart()
    }
}
