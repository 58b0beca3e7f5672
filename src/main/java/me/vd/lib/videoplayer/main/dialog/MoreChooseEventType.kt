/*
 * The floating-window outcomes carried by MoreChsPlayEvent; onWindowClick posts PIP_FULL or
 * PIP_CLOSE.
 */
package me.vd.lib.videoplayer.main.dialog

enum class MoreChooseEventType { PIP_SHOW, PIP_FULL, PIP_CLOSE, PIP_ERROR }
