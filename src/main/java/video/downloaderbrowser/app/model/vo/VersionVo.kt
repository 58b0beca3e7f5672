/*
 * Nullable holder of the update prompt's texts and version codes; showDialog defaults to false,
 * and a code stays null until one is set.
 */
package video.downloaderbrowser.app.model.vo

/** Version config (configType 3) for the update prompt. */
class VersionVo {
    var dialogIcon: String? = null
    var dialogTitle: String? = null
    var dialogSubTitle: String? = null
    var dialogContent: String? = null
    var buttonText: String? = null
    var buttonTask: String? = null
    var showDialog: Boolean = false
    var curVersionCode: Int? = null
    var forceVersionCode: Int? = null
}
