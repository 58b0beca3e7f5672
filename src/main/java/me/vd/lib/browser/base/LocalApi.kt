/*
 * Static bridge from the browser library to the host app: page-ID constants plus helpers that pack
 * analytics parameters or turn UI actions into calls on the callbacks held by the WebViewManager
 * singleton. Each helper reads the callback at call time, so if the host has not set it the call
 * does nothing or returns the helper's default. A null context or activity ends the call early,
 * while null URLs and titles are sent as empty strings.
 */
package me.vd.lib.browser.base

import android.app.Activity
import android.content.Context

class LocalApi {
    companion object {
        /**
         * Page-ID names used as analytics values; the val entries are fixed, while DOWNLOAD,
         * SETTING, FEEDBACK, LANGUAGE and PERSONINFO are vars that the host can replace through
         * their setters, changing the value for every later caller.
         */
        interface PAGE_ID {
            companion object {
                private val MAIN: String? = "MAIN"
                private val FILE: String? = "FILE"
                private val REWARD: String? = "REWARD"
                private val CHANNEL: String? = "CHANNEL"
                private val VIDEO_PLAY: String? = "VIDEO_PLAY"
                private val SEARCH: String? = "SEARCH"
                private val WEB_BROWSER: String? = "WEB_BROWSER"
                private var DOWNLOAD: String? = "DOWNLOAD"
                private var SETTING: String? = "SETTING"
                private var FEEDBACK: String? = "FEEDBACK"
                private var LANGUAGE: String? = "LANGUAGE"
                private var PERSONINFO: String? = "PERSONINFO"
                private val YB_BROWSER: String? = "YB_BROWSER"

                /**
                 * Maps a main-screen tab index to its page ID: 0 gives MAIN, 1 gives FILE, 2 gives
                 * REWARD, and any other index, negatives included, gives an empty string.
                 */
                fun getMainPage(pageIndex: Int): String? {
                    return when (pageIndex) {
                        0 -> MAIN
                        1 -> FILE
                        2 -> REWARD
                        else -> ""
                    }
                }

                fun getDOWNLOAD(): String? {
                    return DOWNLOAD
                }

                fun setDOWNLOAD(DOWNLOAD: String?) {
                    this.DOWNLOAD = DOWNLOAD
                }

                fun getMAIN(): String? {
                    return MAIN
                }

                fun getCHANNEL(): String? {
                    return CHANNEL
                }

                fun getVIDEO_PLAY(): String? {
                    return VIDEO_PLAY
                }

                fun getSEARCH(): String? {
                    return SEARCH
                }

                fun getFILE(): String? {
                    return FILE
                }

                fun getFEEDBACK(): String? {
                    return FEEDBACK
                }

                fun setFEEDBACK(FEEDBACK: String?) {
                    this.FEEDBACK = FEEDBACK
                }

                fun getREWARD(): String? {
                    return REWARD
                }

                fun getSETTING(): String? {
                    return SETTING
                }

                fun setSETTING(SETTING: String?) {
                    this.SETTING = SETTING
                }

                fun getWEB_BROWSER(): String? {
                    return WEB_BROWSER
                }

                fun getLANGUAGE(): String? {
                    return LANGUAGE
                }

                fun setLANGUAGE(LANGUAGE: String?) {
                    this.LANGUAGE = LANGUAGE
                }

                fun getYB_BROWSER(): String? {
                    return YB_BROWSER
                }

                fun getPERSONINFO(): String? {
                    return PERSONINFO
                }

                fun setPERSONINFO(PERSONINFO: String?) {
                    this.PERSONINFO = PERSONINFO
                }
            }
        }

        /**
         * Sends a back event carrying the page and item IDs; null IDs stay in the map as null
         * values.
         */
        fun onDT_back(page_ID: String?, item_ID: String?) {
            val params = hashMapOf<String, String?>()
            params["page_ID"] = page_ID
            params["item_ID"] = item_ID
            WebViewManager.getInstance().localWebViewCallback?.onDT("back", params)
        }
        /**
         * Builds the click_video_download event: the default arguments are sent under the
         * Previouspage keys and chanelId under channelID, each defaulting to an empty string when
         * omitted.
         */
        fun onDT_click_video_download(
            website_type: String?,
            content_type: String?,
            page_ID: String?,
            item_ID: String?,
            chanelId:String? = "",
            defaultPage: String? = "",
            defaultPageId: String? = "",
            defaultVideoId: String? = "",
        ) {
            val params = hashMapOf<String, String?>()
            params["website_type"] = website_type
            params["content_type"] = content_type

            params["page_ID"] = page_ID
            params["item_ID"] = item_ID

            params["Previouspage"] = defaultPage
            params["Previouspage_id"] = defaultPageId
            params["Previousvideo_id"] = defaultVideoId

            params["channelID"] = chanelId
            WebViewManager.getInstance().localWebViewCallback?.onDT("click_video_download", params)
        }
        fun onDTInBrowser(
            eventName:String? = "",
            item_ID: String? = ""
        ) {
            // Only item_ID is sent; the event name reaches the callback unchanged, even when null.
            val params = linkedMapOf<String, String?>()
            params["item_ID"] = item_ID
            WebViewManager.getInstance().localWebViewCallback?.onDT(eventName, params)
        }
        /**
         * Navigation helpers such as this one go to localNavigationCallback, while the other
         * helpers in this object go to localWebViewCallback.
         */
        fun handleGoHome(context: Context?) {
            WebViewManager.getInstance().localNavigationCallback?.onGoHome(context ?: return)
        }
        fun handleDownloadSpeed(context: Context?) {
            WebViewManager.getInstance().localWebViewCallback?.onClickDownloadSpeed(context ?: return)
        }
        fun handleNoVideoFound(
            context: Context?,
            url: String?,
        ) {
            WebViewManager.getInstance().localWebViewCallback?.onClickDownloadNoVideoFound(context ?: return, url ?: "")
        }
        fun handleFilterDownloadUrl(
            context: Context?,
            downloadUrl: String?,
        ): Boolean {
            // Returns true when the context or URL is null or no callback is set, so the filter
            // result defaults to true; otherwise the callback's answer is returned.
            return WebViewManager.getInstance().localWebViewCallback?.onFilterDownloadUrl(context ?: return true, downloadUrl ?: return true) ?: true
        }
        fun handleGotoDownload(context: Context?) {
            WebViewManager.getInstance().localNavigationCallback?.onGoDownload(context ?: return)
        }
        fun handleWebViewBack(context: Context?) {
            WebViewManager.getInstance().localWebViewCallback?.onWebViewBack(context ?: return)
        }
        fun handleNewDownloadStart() {
            WebViewManager.getInstance().localWebViewCallback?.onNewDownloadStart()
        }
        fun handleCustomDownloadAction(
            activity: Activity?,
            pageUrl: String?,
            downloadTitle: String?,
        ): Boolean {
            // Returns false when the activity is null or no callback is set; otherwise the
            // callback decides whether it handled the download, with a null URL and title sent as
            // empty strings.
            return WebViewManager.getInstance().localWebViewCallback?.onHandleCustomDownloadParseAction(activity ?: return false, pageUrl ?: "", downloadTitle ?: "") ?: false
        }
        fun onDownloadComplete(context: Context?, pageUrl: String?) {
            // A null context skips the call, and a null page URL is passed as an empty string.
            WebViewManager.getInstance().localWebViewCallback?.onDownloadComplete(context ?: return, pageUrl ?: "")
        }
    }
}
