/*
 * Returns a device id that is meant to survive reinstalls. The id is read first from MMKV key
 * "devId", then from backup files under the SD card root at Download/z, DCIM/z and z. If none of
 * these gives a value, a new id is generated. A new id is an MD5 over the IMEI or WLAN MAC when
 * one can be read, the manufacturer and model, a random UUID, the current time and a random
 * number; it is saved to MMKV and to all three backup files. The "wdevId" flag records that a
 * backup write succeeded, and getCountryCode separately reads the country from the default
 * locales.
 */
package video.downloaderbrowser.app.util;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import me.dt.libbase.io.file.SDCardUtil;
import me.dt.libbase.mmkv.MMKVManager;
import me.vd.lib.vdutils.utils.MD5;
import me.vd.lib.vdutils.utils.TextUtil;

/**
 * 设备ID：优先读取本地存储，其次读取SD卡上的备份文件，都没有时重新生成并备份
 */
public class DeviceIdUtils {

    /**
     * 读取设备IMEI
     * <p>
     * 设备IMEI一般为15位数字码。
     * 在GSM网络中它用于唯一地标识移动电话用户。
     * 该号码在设备被生产出来之后被写入设备存储器，主要用于在GSM网络中识别有效的移动电话设备。
     */
    private static String readImei(Context context) {
        // Any exception thrown inside the try, such as a missing READ_PHONE_STATE permission, is
        // swallowed, and the empty string is returned.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            // getImei exists from API 26 (O) on; earlier releases use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = manager.getImei();
            } else {
                imei = manager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return imei;
    }

    private static String readWlanMacAddress() {
        String wlanMacAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is read; a null hardware address ends the search
                // at once with an empty string.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon. For example, bytes
                    // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed below,
                    // leaving "0A:FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                wlanMacAddress = buf.toString();
            }
        } catch (Exception e) {
        }
        return wlanMacAddress != null ? wlanMacAddress : "";
    }

    public static String getDeviceId(Context ctx) {
        String deviceId = MMKVManager.getInstance().getString((String) null, "devId", "");
        if (!TextUtil.isNull(deviceId)) {
            // If an id is found in MMKV but the wdevId flag is not set, the id is saved again,
            // which rewrites MMKV and retries the backup files.
            Boolean wDevId = MMKVManager.getInstance().getBoolean((String) null, "wdevId", false);
            if (wDevId == null || !wDevId) saveDeviceId(deviceId);
        } else {
            // backup from file, we read from sd card root dir
            // path: Download/z
            deviceId = readDeviceIdFile("Download/z");
            // Backup files are tried in the order Download/z, DCIM/z, z, and the first non-empty
            // first line wins; an id restored this way is returned at the next line without being
            // written to MMKV.
            if (TextUtil.isNull(deviceId)) {
                // path: DCIM/z
                deviceId = readDeviceIdFile("DCIM/z");
            }

            if (TextUtil.isNull(deviceId)) {
                // path: z
                deviceId = readDeviceIdFile("z");
            }

            if (TextUtil.isNull(deviceId)) deviceId = "";
        }

        if (!TextUtil.isNull(deviceId)) return deviceId;

        // re-calculate, backup from file failure :(
        if (!TextUtil.isNull(readImei(ctx))) deviceId += readImei(ctx);// 需要 READ_PHONE_STATE 权限

        // The MAC is added only when no IMEI was added, so at most one hardware identifier enters
        // the seed.
        if (TextUtil.isNull(deviceId) && !TextUtil.isNull(readWlanMacAddress())) deviceId += readWlanMacAddress();// 本地网络，需要权限
        deviceId += Build.MANUFACTURER;
        deviceId += Build.MODEL;

        // nextInt(999999) gives 0 to 999998, so adding 1 gives a range of 1 to 999999.
        int randomValue = (new Random()).nextInt(999999) + 1;
        // The seed includes a random UUID, the time and a random number, so each call that reaches
        // this line makes a different id; only the stored copies keep the id stable.
        deviceId = MD5.toMD5(deviceId + UUID.randomUUID().toString() + System.currentTimeMillis() + randomValue);

        saveDeviceId(deviceId);

        return deviceId;
    }

    /**
     * MMKV is written first; the backup files are written only when the SD card is available.
     */
    private static void saveDeviceId(String deviceId) {
        MMKVManager.getInstance().put((String) null, "devId", deviceId);

        // Backup device id to disk
        if (SDCardUtil.isAvailable()) {
            saveDeviceIdToFile("Download/z", deviceId);
            saveDeviceIdToFile("DCIM/z", deviceId);
            saveDeviceIdToFile("z", deviceId);
        }
    }

    /**
     * backup device id to file
     */
    private static void saveDeviceIdToFile(String path, String deviceId) {
        try {
            // The relative path is appended directly to getRootPath(), so that root must end with
            // a separator for the file to land inside it.
            File f = new File(SDCardUtil.getRootPath() + path);
            // For a new file, its parent directories are created first; an existing file is
            // deleted and recreated, so the backup holds only this id.
            if (!f.exists()) {
                File file = f.getParentFile();
                file.mkdirs();
            } else {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(deviceId.getBytes());
            fos.close();
            // The flag is set as soon as any one of the three writes succeeds.
            MMKVManager.getInstance().put((String) null, "wdevId", true);
        } catch (Exception ignored) {
        }
    }

    private static String readDeviceIdFile(String path) {
        try {
            File f = new File(SDCardUtil.getRootPath() + path);
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                    // Only the first line is read; an empty file gives "".
                    String line = reader.readLine();
                    if (line != null) return line;
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * From Android N on, the first locale in the user's list that has a non-empty country wins, so
     * a list of [en, fr-FR] gives "FR". Earlier releases return the default locale's country,
     * which can be "".
     */
    public static String getCountryCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            if (localeList == null)
                return "";

            if (localeList.get(0) != null) {
                for (int i = 0; i < localeList.size(); i++) {
                    String country = localeList.get(i).getCountry();
                    if (!TextUtil.isNull(country)) {
                        return country;
                    }
                }
            }
            return "";
        } else {
            return Locale.getDefault().getCountry();
        }
    }
}
