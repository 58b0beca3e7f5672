package me.vd.lib.vdutils.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's storage paths (each ends with "/"), set by init.
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    private String downloadDirPath = "";
    private String cacheDirPath = "";
    private String internalGoDapDirPath = "";

    public static void init(Context context) {
        File external = context.getExternalFilesDir(null);
        File base = external != null ? external : context.getFilesDir();
        INSTANCE.downloadDirPath = new File(base, "download").getAbsolutePath() + "/";
        INSTANCE.cacheDirPath = context.getCacheDir().getAbsolutePath() + "/";
        INSTANCE.internalGoDapDirPath = context.getFilesDir().getAbsolutePath() + "/";
        new File(INSTANCE.downloadDirPath).mkdirs();
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public String getDownloadDirPath() {
        return downloadDirPath;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public String getInternalGoDapDirPath() {
        return internalGoDapDirPath;
    }

    /** True when the download directory is set and exists (or can be made) and is writable. */
    public boolean hasSetStorageLocation() {
        if (TextUtils.isEmpty(downloadDirPath)) return false;
        File dir = new File(downloadDirPath);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** The Content-Length header value, or -1 when absent or not a number. */
    public long parseContentLength(String contentLength) {
        if (contentLength == null) return -1;
        try {
            return Long.parseLong(contentLength.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
