package me.vd.lib.videoplayer.main.simple

import me.vd.lib.videoplayer.api.bean.MediaShareType

/** Share hook: true from onShowSharePanel means the host showed its own panel. */
open class SimplePlayerShareCallback {
    open fun onShowSharePanel(): Boolean = false
    open fun onFireShareItem(shareType: MediaShareType?) {}
}
