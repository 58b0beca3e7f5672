/*
 * Builds analytics events and hands them to the listener registered on GlobalIoManager.instance.
 * Each report method reads the listener at call time, so events raised while no listener is set
 * are dropped without error. Most methods fill a fresh DTProperty with typed fields and call
 * onEvent, while reportEvent passes a free-form map to onMapEvent instead. Movie playback events
 * flow from reportMovieEventWithFlags to reportMoviePlay, then through applyAbTest and into
 * reportItemEvent. Event and page names come from the nested EVENT and PAGE_ID holders or from the
 * object's own string fields.
 */
package com.vd.lib_pub_sdk.dt

/**
 * 统计打点
 */
object DTHelper {


    /**
     * Forwards a loose key/value map to onMapEvent. A null params map is replaced by an empty one,
     * so the listener always receives a non-null map, and nothing is sent when no listener is set.
     */
    fun reportEvent(eventName :String,params :Map<String,Any?>?) {
        val listener = GlobalIoManager.instance.listener
        listener ?.onMapEvent(eventName,params ?: emptyMap())

    }

    /**
     * Convenience overload that passes empty strings for videoName and page, so those two fields
     * of the property are set to blank values.
     */
    fun reportFileEvent(eventName:String, fileType:String, fileSize:String, fileFrom:String) {
        reportFileEvent(eventName,fileType,fileSize,fileFrom,"","")
    }


    /**
     * Builds a new DTProperty on every call, so fields from one event never carry over into
     * another. The listener is fetched only after the property is filled, and a null listener
     * means the event is silently dropped.
     */
    fun reportFileEvent(eventName:String, fileType:String, fileSize:String, fileFrom:String, videoName:String, page:String) {
        val property = DTProperty()
        property.file_type = fileType
        property.file_size = fileSize
        property.file_from = fileFrom
        property.video_name = videoName
        property.page = page
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(eventName, property)
        }
    }

    /**
     * Always sends under the fixed name exposure, and the caller picks the page only through
     * pageId. For example, reportPageEvent("video", PAGE_ID.mainPage, "c1", "42") emits exposure
     * with page_ID MAIN and item_ID 42.
     */
    fun reportPageEvent(contentType:String, pageId:String, channelId:String, itemId:String) {
        val property = DTProperty()
        property.content_type = contentType
        property.page_ID = pageId
        property.channelID = channelId
        property.item_ID = itemId
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(exposure, property)
        }
    }

    /**
     * Unlike the other report methods, this one mutates a DTProperty supplied by the caller. It
     * overwrites item_ID, item_type and item_name, while any other fields set beforehand, such as
     * an A/B tag or a play state, go out unchanged.
     */
    fun reportItemEvent(eventName:String,
                            itemType:String, itemId:String?, itemName:String?,
                            property :DTProperty) {
        property.item_ID = itemId
        property.item_type = itemType
        property.item_name = itemName
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(eventName, property)
        }
    }

    /**
     * Read by applyAbTest, which tags a property only when both are non-empty. They are private
     * vals, so nothing outside this object can change them.
     */
    private val abtestId:String = ""
    private val abtestKeyword:String = ""

    // Tags the property with the A/B test id when the event name matches the configured keyword
    fun applyAbTest(eventName:String,property :DTProperty) {
        // Both values must be non-empty, because an empty keyword would otherwise match every
        // event name through contains.
        if (abtestId.length > 0 && abtestKeyword.length > 0) {
            // Matching is by substring, so a keyword such as play would tag both video_play and
            // movie_play_error.
            if (abtestKeyword == eventName || eventName.contains(abtestKeyword)) {
                property.abtestID = abtestId
            }
        }
    }

    // Sets the item id and the A/B test tag on a property the caller reports itself
    fun applyItemInfo(itemId: String?, property: DTProperty) {
        property.item_ID = itemId
        // The item id, not an event name, is used as the match text, and a null id is treated as
        // an empty string.
        applyAbTest(itemId ?: "", property)
    }

    /**
     * Sends under the fixed name back with only page_ID and item_ID set.
     */
    fun reportBackEvent(pageId:String, itemId:String) {
        val property = DTProperty()
        property.page_ID = pageId
        property.item_ID = itemId
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(backEvent, property)
        }
    }

    /**
     * Sends quitapp with a freshly created DTProperty that has no fields filled in.
     */
    fun reportQuitApp() {
        val property = DTProperty()
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(quitApp, property)
        }
    }

    // Flag bit 0x10 drops the movie name, bit 0x20 drops the play state
    fun reportMovieEventWithFlags(eventName:String,
                            itemId:String, duration:Long,randomStr :String, movieName:String,playState :String,
                            flags :Int) {
        var tmovieName = ""
        // Kotlin's infix and binds tighter than !=, so this reads (0x10 and flags) != 0x10. For
        // example, flags = 0x20 keeps the movie name but blanks the play state, flags = 0x30
        // blanks both, and flags = 0 keeps both.
        if (0x10 and flags != 0x10) {
            tmovieName = movieName
        }
        var tplayState = ""
        if (0x20 and flags != 0x20) {
            tplayState = playState
        }
        reportMoviePlay(eventName,itemId,duration,randomStr,tmovieName,tplayState)
    }

    /**
     * Default arguments let callers omit movieName and playState, which then go out as empty
     * strings.
     */
    fun reportMoviePlay(eventName:String,
            itemId:String,duration:Long, randomStr :String, movieName:String = "",playState: String = "") {

        val property = DTProperty()
        property.item_ID = itemId
        property.randomStr = randomStr
        property.movie_name = movieName
        // The movie name is written as both movie_name and item_name, and reportItemEvent writes
        // item_name again from the same value.
        property.item_name = movieName
        property.play_state = playState
        property.item_duration = duration.toString()
        // A/B tagging has to run before reportItemEvent, because that call sends the property
        // straight to the listener and a tag added afterwards would miss this event.
        applyAbTest(eventName, property)
        // Fixes item_type to movie for every playback event reported here.
        reportItemEvent(eventName, "movie", itemId, movieName, property)
    }

    /**
     * Sends video_resolution_define with no A/B tagging. Like reportVideoSpeed and reportVideoCc,
     * it leaves item_type unset, whereas reportVideoSound and reportVideoLight set it to movie.
     */
    fun reportVideoResolution(itemId:String, resolution :String,randomStr :String, movieName :String,playState :String) {
        val property = DTProperty()
        property.item_ID = itemId
        property.resolution = resolution

        property.randomStr = randomStr
        property.movie_name = movieName
        property.item_name = movieName
        property.play_state = playState
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(EVENT.videoResolutionDefine, property)
        }
    }
    /**
     * Same shape as reportVideoResolution, but it is sent as video_sound, carries the sound value
     * and sets item_type to movie.
     */
    fun reportVideoSound(itemId:String, sound :String,randomStr :String, movieName :String,playState :String) {
        val property = DTProperty()
        property.item_ID = itemId
        property.sound = sound

        property.randomStr = randomStr
        property.movie_name = movieName
        property.item_name = movieName
        property.play_state = playState
        property.item_type = "movie"
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(EVENT.videoSound, property)
        }
    }

    /**
     * Same shape as reportVideoSound, carrying the light value under video_light.
     */
    fun reportVideoLight(itemId:String, light :String,randomStr :String, movieName :String,playState :String) {
        val property = DTProperty()
        property.item_ID = itemId
        property.light = light

        property.randomStr = randomStr
        property.movie_name = movieName
        property.item_name = movieName
        property.play_state = playState
        property.item_type = "movie"
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(EVENT.videoLight, property)
        }
    }

    /**
     * Sends video_speed_define with the speed value and no item_type.
     */
    fun reportVideoSpeed(itemId:String, speed :String,randomStr :String, movieName :String,playState :String) {
        val property = DTProperty()
        property.item_ID = itemId
        property.speed = speed

        property.randomStr = randomStr
        property.movie_name = movieName
        property.item_name = movieName
        property.play_state = playState
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(EVENT.videoSpeedDefine, property)
        }
    }

    /**
     * Sends video_cc_define with the caption style in cc_stype and no item_type.
     */
    fun reportVideoCc(itemId:String, ccStype :String,randomStr :String, movieName :String,playState :String) {
        val property = DTProperty()
        property.item_ID = itemId
        property.cc_stype = ccStype

        property.randomStr = randomStr
        property.movie_name = movieName
        property.item_name = movieName
        property.play_state = playState
        val listener = GlobalIoManager.instance.listener
        if (listener != null) {
            listener.onEvent(EVENT.videoCcDefine, property)
        }
    }

    /**
     * Page identifiers read as DTHelper.PAGE_ID.mainPage and so on. They are plain vals in a
     * companion object rather than const, and the report methods accept any pageId string without
     * checking it against this list.
     */
    interface PAGE_ID {
        companion object {
            val mainPage = "MAIN"
            val filePage = "FILE"
            val rewardPage = "REWARD"
            val channelPage = "CHANNEL"
            val videoPlayPage = "VIDEO_PLAY"
            val searchPage = "SEARCH"
            val webBrowserPage = "WEB_BROWSER"
            val downloadPage = "DOWNLOAD"
            val settingPage = "SETTING"
            val feedbackPage = "FEEDBACK"
            val languagePage = "LANGUAGE"
            val personInfoPage = "PERSONINFO"
            val ybBrowserPage = "YB_BROWSER"
        }
    }


    /**
     * Event names shared with callers, read as DTHelper.EVENT.name. Some entries resolve to
     * strings used elsewhere, for example videoOutplayEvent equals the object's own videoOutplay,
     * so the listener cannot tell those sources apart by name.
     */
    interface EVENT {
        companion object {
           val homeUsercenter = "home_usercenter"
           val homeSearch = "home_search"
           val homeDownloads = "home_downloads"
           val homeHow = "home_how"
           val contentDrop = "content_drop"
           val contentPull = "content_pull"
           val homeTab = "home_tab"
           val fileTab = "file_tab"
           val walletTab = "wallet_tab"
           val homeSearchBack = "home_search_back"
           val homeSearchInput = "home_search_input"
           val findUrlOpen = "find_url_open"
           val findUrlCancel = "find_url_cancel"
           val usercenterWallet = "usercenter_wallet"
           val usercenterLanguage = "usercenter_language"
           val usercenterHow = "usercenter_how"
           val usercenterSettings = "usercenter_settings"
           val usercenterFeedback = "usercenter_feedback"
           val usercenterVersion = "usercenter_version"
           val usercenterFollowFacebook = "usercenter_follow_facebook"
           val usercenterFollowInstagram = "usercenter_follow_instagram"
           val usercenterSettingsLocations = "usercenter_settings_locations"
           val usercenterFollowYb = "usercenter_follow_yb"
           val usercenterFollowTelegram = "usercenter_follow_telegram"
           val usercenterSettingsNotifications = "usercenter_settings_notifications"
           val usercenterSettingsPrivacy = "usercenter_settings_privacy"
           val clickMessage = "click_message"
           val netRetry = "net_retry"
           val updateClick = "update_click"
           val updateClose = "update_close"
           val updateForceClick = "update_force_click"
           val browserDownloads = "browser_downloads"
           val browserVideoDownload = "browser_video_download"
           val browserGohome = "browser_gohome"
           val browserMore = "browser_more"
           val browserSettingsReload = "browser_settings_reload"
           val browserSettingsHomepage = "browser_settings_homepage"
           val browserSettingsAdd = "browser_settings_add"
           val browserSettingsBookmarks = "browser_settings_bookmarks"
           val browserSettingsHistory = "browser_settings_history"
           val browserSettingsDownload = "browser_settings_download"
           val clickVideoDownloadUndownload = "click_video_download_undownload"
           val questionSubmitOk = "question_submit_ok"
           val questionSubmit = "question_submit"
           val tiktokDownloadWithWatermark = "tiktok_download_withwatermark"
           val tiktokDownloadNoWatermark = "tiktok_download_nowatermark"
           val webFeedback = "web_feedback"
           val browserSearchBack = "browser_search_back"
           val browserSearchInput = "browser_search_input"
           val downloadVideoPlay = "download_video_play"
           val downloadPicturePlay = "download_picture_play"
           val downloadAudioPlay = "download_audio_play"
           val fileVideoPlay = "file_video_play"
           val filePicturePlay = "file_picture_play"
           val fileAudioPlay = "file_audio_play"
           val filesTabClick = "files_tab_click"
           val fileVideoBack = "file_video_back"
           val filePictureBack = "file_picture_back"
           val fileAudioBack = "file_audio_back"
           val spiderReportSuccess = "spider_report_success"
           val spiderReportFailed = "spider_report_failed"
           val tabLogin = "tab_login"
           val tabReceive = "tab_receive"
           val popupsCheckin = "popups_checkin"
           val videoDownloadFail = "video_download_fail"
           val googleLoginFailMissParams = "google_login_fail_miss_params"
           val googleLoginFailRequest = "google_login_fail_request"
           val messageDetail = "message_detail"
           val moviesFilter = "movies_filter"
           val moviesMore = "movies_more"
           val movieFilterExposure = "movie_filter_exposure"
           val moreVideoRecommendExposure = "more_video_recommend_exposure"
           val videoCastExposure = "video_cast_exposure"
           val videoCommentExposure = "video_comment_exposure"
           val movieAnalysisFail = "movie_analysis_fail"
           val clickRecommendedMovie = "click_recommended_movie"
           val moviePlayParseTime = "movie_play_parse_time"
           val moviePlayStartToPrepareTime = "movie_play_start_to_onPrepare_time"
           val moviePlayPrepareToStartTime = "movie_play_prepare_to_onstart_time"
           val moviePlayError = "movie_play_error"
           val videoFastplay = "video_fastplay"
           val videoFullplay = "video_fullplay"
           val videoSlowplay = "video_slowplay"
           val videoLock = "video_lock"
           val videoPlayLock = "video_play_lock"
           val videoUnlock = "video_unlock"
           val videoPlayUnlock = "video_play_unlock"
           val videoSmallplay = "video_smallplay"
           val videoResolution = "video_resolution"
           val videoResolutionDefine = "video_resolution_define"
           val videoSound = "video_sound"
           val videoCc = "video_cc"
           val videoSpeed = "video_speed"
           val videoLight = "video_light"
           val videoCcDefine = "video_cc_define"
           val videoSpeedDefine = "video_speed_define"
           val videoLoadingTime = "video_loading_time"
           val videoPlayStuck = "video_play_stuck"
           val playVideoSuccess = "play_video_success"
           val searchSuggest = "search_suggest"
           val searchHistory = "search_history"
           val searchHotword = "search_hotword"
           val queryRegionByIpFail = "query_region_by_ip_fail"
           val searchResultExposure = "search_result_exposure"
           val clickSearchResult = "click_search_result"
           val searchResultFilter = "search_result_filter"
           val browserGosearch = "browser_gosearch"
           val searchResultDownloadCancel = "search_result_download_cancel"
           val searchResultDownloadConfirm = "search_result_download_conform"
           val searchResultDownload = "search_result_download"
           val videoOutplayEvent = "video_outplay"
           val videoNext = "video_next"
           val videoPrevious = "video_previous"
           /**
            * Every *Click name from here on repeats the string of an earlier constant, for example
            * videoFullplayClick and videoFullplay are both video_fullplay.
            */
           val videoFullplayClick = "video_fullplay"
           val videoResolutionClick = "video_resolution"
           val videoResolutionDefineClick = "video_resolution_define"
           val videoLockClick = "video_lock"
           val videoUnlockClick = "video_unlock"
           val videoCcClick = "video_cc"
           val videoSpeedClick = "video_speed"
           val videoLightClick = "video_light"
           val videoSoundClick = "video_sound"
           val videoMinimizePlay = "video_minimizeplay"
           val videoCcDefineClick = "video_cc_define"
           val videoSpeedDefineClick = "video_speed_define"
           val videoPlayMore = "video_play_more"
           val videoPlayPip = "video_play_pip"
           val videoPlayBackground = "video_play_background"
           val videoPlayAudio = "video_play_audio"
           val videoPipShow = "video_pip_show"
           val videoPipCancel = "video_pip_cancel"
           val videoPipAllow = "video_pip_allow"
           val videoPlayBack = "video_play_back"
           val videoPlayBefore = "video_play_before"
           val videoPlayNext = "video_play_next"
           val videoPlayChange = "video_play_change"
           val downloadList = "download_list"
           val itemDetailExposure = "item_detail_exposure"
           val videoAutoplayOn = "video_autoplay_on"
           val videoAutoplayOff = "video_autoplay_off"
           val videoAutoplayCancel = "video_autoplay_cancel"
           val videoAutoplayPlayNow = "video_autoplay_playnow"
           val videoReplay = "video_replay"

            val ytbVideoPlayer = "ytb_video_player"


            val loginSuccess = "login_success"

            val personCenterLogin = "Percenter_login"
            val bannerLogin = "banner_login"
            val bannerWithdraw1 = "banner_withdraw1"
            val bannerWithdraw2 = "banner_withdraw2"
            val bannerWithdrawClose = "banner_withdraw_close"

        }
    }
    /**
     * Event names kept on the object itself. Of these, videoPlaying, videoOutplay, fileShare and
     * watchVideoTime are public, and the rest are private and usable only inside this object.
     */
    private val clickVideoPlay = "click_video_play"
    val videoPlaying = "video_playing"//视频播放中
    val videoOutplay = "video_outplay"//视频退出播放
    private val clickVideoDownload = "click_video_download"
    private val videoDownload = "video_download"
    private val videoDownloadCancel = "video_download_cancel"
    private val videoShare = "video_share"
    private val videoLike = "video_like"
    private val videoDislike = "video_dislike"
    private val videoDetailResidenceTime = "video_detail_residence_time"
    private val clickVideoCast = "click_video_cast"
    private val clickVideoComment = "click_video_comment"
    private val videoCastGoogle = "video_cast_google"
    private val videoPlay = "video_play"
    /**
     * The event name reportPageEvent sends.
     */
    private val exposure = "exposure"
    private val refresh = "refresh"
    private val videoComment = "video_comment"
    private val channelSubscribe = "channel_subscribe"
    private val channelUnsubscribe = "channel_unsubscribe"
    /**
     * The event name reportBackEvent sends.
     */
    private val backEvent = "back"
    private val clickRecommendedSites = "click_recommended_sites"
    private val clickTrendingType = "click_trending_type"
    val fileShare = "file_share"
    private val fileRename = "file_rename"
    private val fileDelete = "file_delete"




    private val openApp = "openapp"
    /**
     * The event name reportQuitApp sends.
     */
    private val quitApp = "quitapp"
    private val userDownloadVideosSuccess = "user_download_videos_success"
    private val userDownloadVideosFailed = "user_download_videos_failed"
    private val dailyUseTime = "daily_use_time"
    private val dailyUserReport = "daily_user_report"
    private val downloadVideoState = "download_video_state"
    private val clickOneLubi = "click_one_lubi"
    private val wakeUpShareVideoBtn = "wake_up_share_video_btn"
    private val shareVideoExe = "share_video_exe"
    private val referFriendsExe = "refer_friends_exe"
    val watchVideoTime = "watch_video_time"

}
