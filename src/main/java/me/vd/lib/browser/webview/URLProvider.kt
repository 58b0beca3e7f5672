package me.vd.lib.browser.webview

object URLProvider {
    /** Scans the page's video elements again with the injected controller. */
    const val JS = "javascript:(function(){if(typeof vdScanVideos==='function'){vdScanVideos();}})()"
}
