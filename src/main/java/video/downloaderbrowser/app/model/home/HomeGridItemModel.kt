package video.downloaderbrowser.app.model.home

/** Home list row: a titled grid of sites. */
class HomeGridItemModel(var title: String, list: List<HomeWebsiteModel>) {
    var listGridItem: MutableList<HomeWebsiteModel> = list.toMutableList()
}
