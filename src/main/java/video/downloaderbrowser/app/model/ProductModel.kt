package video.downloaderbrowser.app.model

/** A subscription product of subscribe/list. */
data class ProductModel(
    var productId: String = "",
    var productType: String = "",
    var price: String = "",
    var period: String = ""
)
