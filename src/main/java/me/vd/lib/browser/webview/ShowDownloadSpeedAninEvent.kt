package me.vd.lib.browser.webview

/** Posted when the download animation ends: the browser closes its download dialogs. */
class ShowDownloadSpeedAninEvent
