package video.downloaderbrowser.app.model.vo

/** Texts of the server's text config (configType 4). */
class TextConfigVO {
    var lang: String? = null
    var downloadTip: String? = null
    var privateFolderTip: String? = null
}
