/*
 * Adds nonce, timestamp and signature fields, which are empty or zero at first.
 */
package video.downloaderbrowser.app.model.vo.request

/** RequestRegister with its signature. */
class RequestRegisterSign : RequestRegister() {
    var nonceStr: String = ""
    var timestamp: Long = 0
    var sign: String = ""
}
