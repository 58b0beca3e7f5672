package me.vd.lib.videoplayer.main.dialog.type

/**
 * Declaration order fixes each constant's ordinal, with NONE at 0.
 */
enum class SingleChooseType {
    NONE,
    CLARITY,//清晰度
    RATES,//倍数
    TEXT,
    SHARE,//分享
}
