// Stand-in for the Mintegral SDK's download task (com.mbridge.msdk.download.DownloadTask).
package com.mbridge.msdk.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTask {
    public final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    public Downloader downloader;
    public final AtomicLong progress = new AtomicLong();
    public CacheFile cacheFile;
    public boolean deletable;
    public File target;

    public static class Downloader {
        public DownloadListener callback;

        public void stop() {
        }
    }

    public static class CacheFile {
        public File file;
    }
}
