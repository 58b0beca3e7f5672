package video.downloaderbrowser.app.model.home

/** Home list row holding an ad. */
class HomeAdModel
