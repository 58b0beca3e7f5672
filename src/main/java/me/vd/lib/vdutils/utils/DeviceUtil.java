/*
 * Device checks: storage sizes of the data partition, the serial number, signs of root, and
 * whether a tun or ppp network interface is up. The serial and VPN checks turn errors into null
 * and false.
 */
package me.vd.lib.vdutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class DeviceUtil {

    private static StatFs storageStat() {
        // A new StatFs is made on each call, so sizes reflect the moment of the call.
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    /** Total bytes of the device storage. */
    public static long getTotalMemory() {
        return storageStat().getTotalBytes();
    }

    /** Free bytes of the device storage. */
    public static long getAvailableMemory() {
        return storageStat().getAvailableBytes();
    }

    public static long getUsedMemory() {
        // Taking both figures from one snapshot keeps total and free consistent.
        StatFs stat = storageStat();
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }

    public static boolean isMemoryEnought(long size) {
        // The comparison is strict: a size equal to the free space gives false.
        return getAvailableMemory() > size;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial(Context context) {
        try {
            // From Android O the serial needs a permission; a refused call ends in the catch and
            // gives null.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        // Any listed su file, or a build tagged test-keys, counts as rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
