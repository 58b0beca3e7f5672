/*
 * Holds one process-wide write-speed cap, and throttle sleeps in proportion to the bytes a caller
 * has just written.
 */
package me.vd.lib.download.utils.filedownloader;

/** Optional cap on how fast downloads write to storage (bytes per second, 0 = none). */
public class FileDownloadServiceProxy {
    private static final FileDownloadServiceProxy IMPL = new FileDownloadServiceProxy();
    private volatile long bytesPerSecond;

    public static FileDownloadServiceProxy getImpl() { return IMPL; }

    public void setWriteContriol(long bytesPerSecond) { this.bytesPerSecond = bytesPerSecond; }

    public void clearWriteConrol() { bytesPerSecond = 0; }

    public void throttle(int written) throws InterruptedException {
        long limit = bytesPerSecond;
        // The sleep is written * 1000 / limit milliseconds, truncated: 65536 bytes at 32768 B/s
        // sleeps 2000 ms.
        if (limit > 0 && written > 0) Thread.sleep(written * 1000L / limit);
    }
}
