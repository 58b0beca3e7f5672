// A site of the app config's lists (home grid, suggested sites), as the server sends it.
package video.downloaderbrowser.app.model.home

class HomeWebsiteModel {
    var name: String = ""
    var url: String = ""
    var picUrl: String? = null
    var clearWatermark: Boolean = false
    var hasInstruction: Boolean = false
    var containInstructionUrl: String = ""
}
