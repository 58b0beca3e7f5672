/*
 * Mutable product holder whose fields default to empty text and zero until they are filled.
 */
package video.downloaderbrowser.app.model

/** A subscription product of subscribe/list. */
class ProductModel {
    var productId: String = ""
    var title: String = ""
    var bigPrize: String = ""
    var prize: String = ""
    var tryData: Int = 0
    var rightShowPrize: String = ""
}
