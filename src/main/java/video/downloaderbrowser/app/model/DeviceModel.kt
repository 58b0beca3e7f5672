/*
 * Gathers device and locale properties into a model and resolves a persistent unique device ID.
 * The ID is read first from the MMKV key-value store, then from a file at a fixed path, and is
 * generated only when neither holds a value. A new or recovered value is copied back into the
 * other store. ID resolution runs only when PermissionController reports permission granted;
 * otherwise the ID stays empty until updateDeviceUniqueId is called later.
 */
package video.downloaderbrowser.app.model

import android.content.Context
import android.os.Build

import java.io.File
import java.util.Random
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.dt.libbase.mmkv.MMKVManager
import me.dt.util.common.device.DeviceUtils
import me.vd.lib.download.utils.FileUtil
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.MD5

import video.downloaderbrowser.app.AppInit
import video.downloaderbrowser.app.Constants
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.util.PermissionController

class DeviceModel(context: Context) {
    var deviceName: String = ""
    var deviceUniqId: String = ""
    var deviceModel: String = ""
    var deviceBrand: String = ""
    var deviceIP: String = ""
    var deviceMac: String = ""
    var deviceOS: String = ""
    var deviceOSVersion: String = ""
    var language: String = ""
    var timeZone: String = ""
    var serial: String = ""
    var country: String = ""
    var isEmulator: Boolean = false

    init {
        deviceName = DeviceUtils.getDeviceName() ?:""
        deviceModel = DeviceUtils.getDeviceModel(context) ?:""
        deviceBrand = Build.BRAND
        deviceIP = DeviceUtils.getIpAddress() ?:""
        deviceMac = DeviceUtils.getMacAddress() ?:""
        deviceOS = DeviceUtils.getOsName()
        deviceOSVersion = Build.VERSION.RELEASE
        language = DeviceUtils.getLanguage() ?:""
        timeZone = TimeZone.getDefault().id ?:""
        serial = DeviceUtil.getSerial(context) ?:""
        country = DeviceUtils.getCountry() ?:""
        isEmulator = DeviceUtils.isEmulator()
        // Without permission, deviceUniqId stays empty, so deviceId yields "And..GP003" until
        // updateDeviceUniqueId fills it in.
        if (PermissionController.isPermissionGranted()) {
            deviceUniqId = initDeviceId()
        }
    }

    private fun initDeviceId(): String {
        var deviceId: String =
            MMKVManager.getInstance().getString(null, "KEY_DEVICE_ID", "")
        // A blank stored value falls through to the file, so an ID kept in the file is recovered
        // after the MMKV store is cleared.
        if (deviceId.isBlank()) {
            GLog.d("deviceId 1")
            val deviceIdFile = File(Constants.DEVICE_ID_FILE)
            if (deviceIdFile.exists()) {
                GLog.d("deviceId 2" + deviceIdFile.absoluteFile)
                val deviceIdFromFile = FileUtil.readFromFileUTF8(Constants.DEVICE_ID_FILE)
                // A file that exists but is blank is treated like a missing one, and a fresh ID is
                // generated.
                if (deviceIdFromFile.isNullOrBlank()) {
                    deviceId = createDeviceId()
                } else {
                    MMKVManager.getInstance()
                        .put(null, "KEY_DEVICE_ID", deviceIdFromFile)
                    return deviceIdFromFile
                }
            } else {
                GLog.d("deviceId 3")
                deviceId = createDeviceId()
            }
        } else {
            // On an MMKV hit the ID is mirrored to the file too; writeDeviceIdToFile skips this if
            // the file already exists.
            writeDeviceIdToFile(deviceId)
        }
        return deviceId
    }

    val deviceId: String
        get() = "And.$deviceUniqId.GP003"

    private fun createDeviceId(): String {
        GLog.d("createDeviceId")
        // nextInt(999999) returns 0..999998, so randomInt ranges from 1 to 999999.
        val randomInt = Random().nextInt(999999) + 1
        // Hashes country, time zone, a random UUID, the current millis and randomInt, so each call
        // hashes a different input.
        val deviceId: String = MD5.toMD5(country + timeZone + UUID.randomUUID().toString() + System.currentTimeMillis() + randomInt)
        MMKVManager.getInstance().put(null, "KEY_DEVICE_ID", deviceId)
        writeDeviceIdToFile(deviceId)
        return deviceId
    }

    private fun writeDeviceIdToFile(deviceId: String) {
        if (File(Constants.DEVICE_ID_FILE).exists()) {
            return
        }
        // The write runs asynchronously on the IO dispatcher, so the file may not exist yet when
        // this method returns.
        GlobalScope.launch(Dispatchers.IO) {
            FileUtil.writeToFile(deviceId, Constants.DEVICE_ID_FILE)
        }
    }

    fun updateDeviceUniqueId() {
        if (PermissionController.isPermissionGranted()) {
            GLog.d("updateDeviceUniqueId")
            // Only an empty ID is resolved, so later calls do nothing; after resolving, tracking
            // is initialised and given the new ID.
            if (deviceUniqId.isEmpty()) {
                deviceUniqId = initDeviceId()
                AppInit()
                AppInit.initVddt()
                VDDTUtil.setDeviceId(deviceUniqId)
            }
        }
    }
}
