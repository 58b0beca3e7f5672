package video.downloaderbrowser.app.model.vo

/** The registered user. */
class UserVO {
    var userId: Long = 0
    var deviceId: String? = null
}
