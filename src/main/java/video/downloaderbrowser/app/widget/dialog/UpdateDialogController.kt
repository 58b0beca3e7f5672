/*
 * Supplies the texts, logo, action and cancel flag for an update dialog; the action link and logo
 * URL may be null, and the texts may not.
 */
package video.downloaderbrowser.app.widget.dialog

/** What UpdateDialog shows and does. */
interface UpdateDialogController {
    fun getActionLink(): String?
    fun getActionText(): String
    fun getTitle(): String
    fun getSubTitle(): String
    fun getContent(): String
    fun getLogoUrl(): String?
    fun isCancelable(): Boolean
}
