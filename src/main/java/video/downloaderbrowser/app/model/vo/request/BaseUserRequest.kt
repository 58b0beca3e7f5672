/*
 * Request that adds the current user's id, read once at construction, to the base request fields.
 */
package video.downloaderbrowser.app.model.vo.request

import video.downloaderbrowser.app.user.CurrentUserHelper

class BaseUserRequest : BaseRequest() {

    var userId: Long = 0L

    init {
        userId = CurrentUserHelper.instance.getUserId()
    }

}
