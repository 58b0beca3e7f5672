/*
 * Describes the device for registration. initRequestRegister copies the nine DeviceModel fields.
 * toMap turns them, plus the inherited appType as text, into a string map that uses the same key
 * names. Fields start empty, so calling toMap before initRequestRegister sends empty values. The
 * class is open for RequestRegisterSign, and toMap does not include that subclass's extra fields.
 */
package video.downloaderbrowser.app.model.vo.request

import video.downloaderbrowser.app.model.DeviceModel

/** Body of user/register: the device's description. */
open class RequestRegister : BaseRequest() {
    var deviceId: String = ""
    var deviceName: String = ""
    var deviceModel: String = ""
    var deviceBrand: String = ""
    var deviceOS: String = ""
    var deviceOSVersion: String = ""
    var language: String = ""
    var country: String = ""
    var timeZone: String = ""

    fun initRequestRegister(device: DeviceModel) {
        deviceId = device.deviceId
        deviceName = device.deviceName
        deviceModel = device.deviceModel
        deviceBrand = device.deviceBrand
        deviceOS = device.deviceOS
        deviceOSVersion = device.deviceOSVersion
        language = device.language
        country = device.country
        timeZone = device.timeZone
    }

    fun toMap(): MutableMap<String, String> = mutableMapOf(
        "deviceId" to deviceId, "deviceName" to deviceName, "deviceModel" to deviceModel,
        "deviceBrand" to deviceBrand, "deviceOS" to deviceOS, "deviceOSVersion" to deviceOSVersion,
        "language" to language, "country" to country, "timeZone" to timeZone, "appType" to appType.toString()
    )
}
