package me.vd.lib.log.api

import java.net.URISyntaxException

/**
 * Every event passes through this interface. Methods with an empty default body can be left out by
 * an implementation and then record nothing.
 */
interface IDataTracker {

    fun logEvent(eventName: String?, params: Map<String, String>?)
    /**
     * 记录页面停留信息
     */
    fun onPageView(pageName: String?)

    /**
     * Does nothing unless an implementation overrides it.
     */
    fun addBookMark(url: String?){}
    //加载网页网址
    fun onLoadUrl(url:String?)
    /**
     * 记录视频播放情况
     *
     * @param eventName 事件触发点
     * @param videoUrl  视频的地址
     * @param originUrl 被解析的原动地址
     */
    @Throws(URISyntaxException::class)
    fun onDTEvent(eventName: String, videoUrl: String, originUrl: String? = "") {}

    /**
     * 记录视频播放情况
     *
     * @param videoType   视频类型
     * @param contentSize 文件大小(大致的值)
     */
    fun onDTEvent(eventName: String, videoUrl: String, originUrl: String = "", videoType: String, contentSize: String)

    /**
     * tab 点击事件
     */
    fun onTabChangeEvent(eventName: String?, tabName: String?)

    //推荐站点记录
    fun onLogRecommandEvent(url: String?){}
    /**
     * This overload must be implemented. The single-argument form above defaults to doing nothing.
     */
    fun onLogRecommandEvent(url: String?, name: String?)

    /**
     * 用户行为记数
     */
    fun onDT(eventName: String, datas: Map<String, Any?>?) {}

    /**
     * 视频界面返回记录
     * @param prePageName 视频所在的播放界面的  pagename
     * @param videoName   视频的名字
     */

    fun onVideoBack(prePageName: String?,videoName:String?)
    /**
     *  广告事件记录
     * @param eventName 事件名称
     * @param adType    广告类型
     * @param adProviderType 广告平台
     */
    fun onADEvent(eventName:String,adType: String?,adProviderType:String?)
}
