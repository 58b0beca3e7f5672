/*
 * Collects device and app details for a request. Fixed identifiers are filled when the object is
 * built, with null lookups turned into empty strings. The emulator, root and VPN flags, client
 * time and IP start at zero or empty and are set only when initClientInfo is called, so callers
 * that need them must call it before the object is sent.
 */
package video.downloaderbrowser.app.model.vo.request

import android.os.Build
import android.provider.Settings

import me.dt.util.common.device.DeviceUtils
import me.vd.lib.vdutils.utils.DeviceUtil

import video.downloaderbrowser.app.VDApplication

class ClientInfo {

    var isSimulator: Int = 0
    var rooted: Int = 0
    var connectedVPN: Int = 0
    var clientTime: Long = 0
    var appId: String
    var appVersion: String
    var deviceId: String
    var mac: String
    var manufacture: String
    var platform: String
    var serialNumber: String
    var deviceOriginalId: String
    var ip: String

    init {
        appId = VDApplication.getInstance().packageName
        appVersion = "1.1.1"
        deviceId = VDApplication.getInstance().deviceModel?.deviceId ?: ""
        manufacture = Build.MANUFACTURER
        platform = "And"
        serialNumber = DeviceUtil.getSerial(VDApplication.getInstance()) ?: ""
        mac = DeviceUtils.getMacAddress() ?: ""
        deviceOriginalId = Settings.System.getString(VDApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        ip = ""
    }

    /**
     * Each flag is 1 when its check reports true and 0 otherwise; clientTime is epoch milliseconds
     * taken at the moment of this call.
     */
    fun initClientInfo() {
        isSimulator = if (DeviceUtils.isEmulator()) 1 else 0
        rooted = if (DeviceUtil.isRooted()) 1 else 0
        connectedVPN = if (DeviceUtil.isVpnUsed()) 1 else 0
        clientTime = System.currentTimeMillis()
        ip = DeviceUtils.getIpAddress() ?: ""
    }

}
