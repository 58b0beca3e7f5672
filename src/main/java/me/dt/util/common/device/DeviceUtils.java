/*
 * Static device facts read from Locale, Build and the network interfaces, returned as strings for
 * reporting. The two network lookups return null on any exception or when nothing matches.
 */
package me.dt.util.common.device;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class DeviceUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The context is not read; the result comes from Build.MODEL alone.
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getSourceSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * A match on any one of these fingerprint, model, hardware or product substrings gives true,
     * so the result is a guess.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts, in any letter case; if its hardware
                // address is null, the search ends with null.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) return null;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits, joined by colons; bytes 0x0A and
                    // 0xFF give 0A:FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
