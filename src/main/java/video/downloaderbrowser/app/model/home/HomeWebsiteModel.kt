package video.downloaderbrowser.app.model.home

/** A recommended site of the app config. */
class HomeWebsiteModel {
    var name: String = ""
    var url: String = ""
    var picUrl: String? = null
    var clearWatermark: Boolean = false
    var hasInstruction: Boolean = false
    var containInstructionUrl: String = ""
}
