package me.vd.lib.videoplayer.main.player.call

/** Player reports while in the floating window, plus its close and full-screen actions. */
interface IPIPlayerCallback : IPlayerCallback {
    fun beforePip(): Boolean = true
    fun closePIP()
    fun fullPIP()
}
