package video.downloaderbrowser.app.model.vo

/** Base of the ad configs: the ad's name. */
open class Advertisement(var adName: String)
