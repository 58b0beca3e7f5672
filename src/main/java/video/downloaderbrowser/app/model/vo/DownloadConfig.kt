/*
 * Holds two lists of page addresses for video lookups.
 */
package video.downloaderbrowser.app.model.vo

class DownloadConfig {

    //查询原生源的视频
    var list_video_pages: List<String> = mutableListOf()
    //查询搜索引擎
    var search_video_pages: List<String> = mutableListOf()
}
