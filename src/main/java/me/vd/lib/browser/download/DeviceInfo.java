/*
 * Compares a download's size in bytes with the usable space under the video download folder.
 */
package me.vd.lib.browser.download;

import java.io.File;

import me.vd.lib.download.core.GDownload;

/** Free-space check of the download folder before a download starts. */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() { return INSTANCE; }

    public boolean checkStorageEnoughBool(long length) {
        File dir = new File(GDownload.getVideoDownloadPath());
        while (dir != null && !dir.exists()) dir = dir.getParentFile();
        // The loop walks up to the nearest existing folder, since a missing path reports no space;
        // if none exists, the check passes.
        return dir == null || length <= dir.getUsableSpace();
    }
}
