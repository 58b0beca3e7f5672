/*
 * Holds the event-name strings handed to the tracker, grouped into video, page, ad, TikTok and tab
 * actions. Each one is a var with a private setter, so other code can read a name but only this
 * object could reassign it, and nothing shown here does.
 */
package me.vd.lib.log.api

object DataTrackerEvent {

    /**
     * Name for the video playback event. Like the other video names in this group, its value is
     * the same as the property name.
     */
    var video_play = "video_play"
        private set
    //视频分享
    var video_share = "video_share"
        private set
    //视频下载按钮按下
    var click_video_download = "click_video_download"
        private set
    //取消视频下载
    var video_download_cancel = "video_download_cancel"
        private set
    //视频下载完成
    var video_download = "video_download"
        private set
    // 网站内容区推荐，点击网站事件
    var EVENT_CLICK_RECOMMENDED_SITE = "event_click_recommended_site"
        private set
    //记录网页打开
    var EVENT_PAGE_VIEW = "event_pageview"
        private set
    //记录加载网页网址
    var EVENT_LOAD_URL = "event_load_url"
        private set
    //展示广告事件
    var EVENT_AD_SHOWING = "event_ad_showing"
        private set
    //主动关闭广告事件
    var EVENT_AD_CLOSE = "event_ad_close"
        private set
    // 点击广告事件
    var EVENT_AD_CLICK = "event_ad_click"
        private set
    // 广告看完事件
    var EVENT_AD_COMPLETE = "event_ad_complete"
        private set

    /////////////////////TikTok -Video start /////////////////////////////////
    //取消下载Tiktok视频
    var EVENT_FIND_TIKTOK_CANCEL = "find_tiktok_cancel"
        private set
    //下载Tiktok弹窗默认下载
    var EVENT_FIND_TIKTOK_DOWNLOAD = "find_tiktok_download"
        private set
    //下载Tiktok
    var EVENT_DOWNLOAD_TIKTOK = "download_tiktok"
        private set
    /** Tiktok链接，用户点击跳转 */
    var EVENT_VISIT_TIKTOK = "visit_tiktok"
        private set
    //取消Tiktok链接
    var EVENT_TIKTOK_LINK_CANCEL = "tiktok_link_cancel"
        private set
    //下载tiktok视频完成，事件统计（带水印视频）
    var EVENT_TIKTOK_DOWNLOAD_WITHWATERMARK = "tiktok_download_withwatermark"
        private set
    //下载tiktok视频完成，事件统计（不带水印视频）
    var EVENT_TIKTOK_DOWNLOAD_WITHOUTWATERMARK = "tiktok_download_withoutwatermark"
        private set
    /////////////////////TikTok  - Video end /////////////////////////////////

    //打开App量
    var EVENT_OPENAPP = "openapp"
        private set
    //点击视频底部home按钮次数
    var EVENT_CLICK_HOME_TAB = "click_home_tab"
        private set
    //点击视频底部File按钮次数
    var EVENT_CLICK_FILE_TAB = "click_file_tab"
        private set
    /////////////////////////////////////////////////
    var EVENT_FILE_VIDEO_BACK = "file_video_back"
        private set
    var EVENT_CLICK_DOWNLOAD_BUTTON = "click_download_button"
        private set
    var EVENT_CLICK_GOHOME = "click_gohome"
        private set
}
