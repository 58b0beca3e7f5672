/*
 * Generic callback that reports either a typed success result or an error message.
 */
package video.downloaderbrowser.app.listener

interface CommonCallback<T> {
    fun onSuccess(data: T)
    fun onFailure(errMsg: String)
}
