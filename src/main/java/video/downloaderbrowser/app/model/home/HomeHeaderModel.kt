package video.downloaderbrowser.app.model.home

/** Home list header: search box and illustration. */
class HomeHeaderModel(var illustration: String, var picUrl: String) {
    var webviewExist: Boolean = false
}
