/*
 * Wraps one stored row and runs its transfer on the manager's pool. start marks the task waiting
 * and queues run; run marks it downloading, calls the subclass's download and ends it as completed
 * or failed. A generation counter ties each queued run to the start that created it. stop and
 * pause change the counter, so a stale run returns without touching state and checkCurrent makes
 * an active transfer throw. Subclasses send requests through execute, so stop can cancel them, and
 * pass each written chunk to onBytes. Every state change is saved and announced through
 * GDownload.notify.
 */
package me.vd.lib.download.model.task;

import java.io.IOException;
import java.util.Map;

import me.vd.lib.download.BrowserDownloadTask;
import me.vd.lib.download.component.BrowserDownloadManager;
import me.vd.lib.download.core.GDownload;
import me.vd.lib.download.db.BrowserDownloadTaskDBManager;
import me.vd.lib.download.utils.filedownloader.FileDownloadServiceProxy;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** A download task: its stored row, its state (0 created, 1 downloading, 2 paused, 3 waiting, 4 done, 5 failed) and its run. */
public abstract class AbstractDownloadTask {
    /**
     * The numeric order has no meaning: WAITING is 3 but comes before DOWNLOADING (1) in a run.
     */
    public static final int STATUS_CREATED = 0, STATUS_DOWNLOADING = 1, STATUS_PAUSED = 2, STATUS_WAITING = 3,
            STATUS_COMPLETED = 4, STATUS_FAILED = 5;
    private static final long REPORT_INTERVAL_MS = 500;

    protected final BrowserDownloadTask model;
    /**
     * Held for a whole run, including the transfer, so deleteDownloadTask can wait for a run to
     * end before removing files.
     */
    public final Object runLock = new Object();
    /**
     * Raised by start and by stop, which pause calls; a run whose number no longer matches drops
     * out.
     */
    private volatile int generation;
    /**
     * The request in flight, kept so that stop can cancel it from another thread.
     */
    private volatile Call call;
    private volatile float downloadSpeed;
    /**
     * Time and byte count at the last progress report, the start of the next speed window; set by
     * run and then changed only by the transferring thread.
     */
    private long reportTime, reportBytes;

    protected AbstractDownloadTask(BrowserDownloadTask model) {
        this.model = model;
    }

    public BrowserDownloadTask getBrowserDownloadTaskModel() { return model; }

    public String getTag() { return model.tag; }

    public void setTag(String tag) { model.tag = tag; }

    public void setAudioAlbum(String audioAlbum) { model.audio_album = audioAlbum; }

    public String getOrigPageUrl() { return model.orig_page_url; }

    public String getDestPath() { return model.dest_path; }

    public String getDownloadUrl() { return model.source_url; }

    public int getDownloadTaskStatus() { return model.download_status; }

    public long getTotalBytes() { return model.bytes_total; }

    public long getTransferredBytes() { return model.bytes_transferred; }

    public float getDownloadSpeed() { return downloadSpeed; }

    public void setDownloadSpeed(float downloadSpeed) { this.downloadSpeed = downloadSpeed; }

    public int getTotalSegmentCount() { return model.segment_total; }

    public int getCompletedSegmentCount() { return model.segment_done; }

    /** Queues the task (new, paused or failed); it resumes from what is already on disk. */
    public synchronized void start() {
        int status = model.download_status;
        // Running, queued and finished tasks ignore start, so repeated calls never queue two runs.
        if (status == STATUS_DOWNLOADING || status == STATUS_WAITING || status == STATUS_COMPLETED) return;
        // For example, start gives this run generation 5. A pause before the pool picks it up
        // raises the counter to 6, so run(5) returns at once.
        final int gen = ++generation;
        setStatus(STATUS_WAITING, GDownload.WAITING, null);
        BrowserDownloadManager.getInstance().execute(() -> run(gen));
    }

    public synchronized void pause() {
        int status = model.download_status;
        // Paused, completed and failed tasks ignore pause.
        if (status != STATUS_CREATED && status != STATUS_DOWNLOADING && status != STATUS_WAITING) return;
        stop();
        setStatus(STATUS_PAUSED, GDownload.PAUSED, null);
    }

    /** Ends the current run, if any, without a state change. */
    public synchronized void stop() {
        // Raising the counter before cancelling means that a run just about to send a request
        // cancels that request itself in execute.
        generation++;
        Call c = call;
        if (c != null) c.cancel();
        downloadSpeed = 0;
    }

    private void setStatus(int status, int event, Throwable error) {
        model.download_status = status;
        // Speed keeps its last measured value only while the task is downloading.
        if (status != STATUS_DOWNLOADING) downloadSpeed = 0;
        BrowserDownloadTaskDBManager.getInstance().updateTask(model);
        GDownload.notify(event, this, error);
    }

    private void run(int gen) {
        // The order is always runLock, then the task; the task's lock is released during the
        // transfer.
        synchronized (runLock) {
            synchronized (this) {
                if (gen != generation) return;
                // Wi-Fi is checked when the run begins, not at start. A failed check pauses the
                // task instead of failing it.
                if (!BrowserDownloadManager.getInstance().mayDownloadNow()) {
                    pause();
                    return;
                }
                // The speed window starts from the bytes already counted, so a resumed task does
                // not report its earlier bytes as speed.
                reportTime = System.currentTimeMillis();
                reportBytes = model.bytes_transferred;
                setStatus(STATUS_DOWNLOADING, GDownload.START, null);
            }
            Exception failure = null;
            try {
                // Runs outside the task's lock, so pause and stop can take it and invalidate the
                // run meanwhile.
                download(gen);
            } catch (Exception e) {
                failure = e;
            }
            synchronized (this) {
                // A run that was stopped during the transfer leaves the state to whoever stopped
                // it, and its exception is discarded.
                if (gen != generation) return;
                if (failure == null) {
                    // Raises the transferred count to at least the total. For example, 900 of 1000
                    // becomes 1000, so progress reads 100%.
                    model.bytes_transferred = Math.max(model.bytes_transferred, model.bytes_total);
                    setStatus(STATUS_COMPLETED, GDownload.COMPLETE, null);
                } else {
                    setStatus(STATUS_FAILED, GDownload.FAILED, failure);
                }
            }
        }
    }

    /** Fetches the whole download into getDestPath(); throws when it fails or the run was stopped. */
    protected abstract void download(int gen) throws Exception;

    protected void checkCurrent(int gen) throws IOException {
        if (gen != generation) throw new IOException("stopped");
    }

    /** A request for url with the page's cookie, referer and headers. */
    protected Request.Builder request(String url) {
        // Stored headers with empty values are skipped. The model's cookie and page URL are added
        // only when the stored headers lack "Cookie" or "Referer" under exactly those names. The
        // page becomes the referer only if it starts with "http".
        Request.Builder b = new Request.Builder().url(url);
        Map<String, String> headers = BrowserDownloadManager.parseHeaders(model.req_headers);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() != null && !h.getValue().isEmpty()) b.header(h.getKey(), h.getValue());
        }
        if (model.cookie != null && !model.cookie.isEmpty() && !headers.containsKey("Cookie")) b.header("Cookie", model.cookie);
        String page = model.orig_page_url;
        if (page != null && page.startsWith("http") && !headers.containsKey("Referer")) b.header("Referer", page);
        return b;
    }

    protected Response execute(Request request, int gen) throws IOException {
        Call c = GDownload.getClient().newCall(request);
        call = c;
        // If stop ran between building the call and storing it, the generations already differ, so
        // the call is cancelled and execute throws instead of downloading.
        if (gen != generation) c.cancel();
        return c.execute();
    }

    /** Counts written bytes, applies the write cap and reports progress with speed every half second. */
    protected void onBytes(int n, int gen) throws IOException {
        // For example, chunks arriving every 100 ms are counted each time but reported on about
        // every fifth chunk, once 500 ms have passed since the last report.
        countBytes(n);
        long now = System.currentTimeMillis();
        if (now - reportTime >= REPORT_INTERVAL_MS) reportProgress(gen, now);
    }

    /**
     * The throttle may block the transferring thread. An interrupt while it waits becomes an
     * IOException, which ends the run as failed unless the run was already stopped.
     */
    protected void countBytes(int n) throws IOException {
        model.bytes_transferred += n;
        try {
            FileDownloadServiceProxy.getImpl().throttle(n);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    protected void reportProgress(int gen, long now) throws IOException {
        // A stopped run throws here at its next report instead of saving progress.
        checkCurrent(gen);
        // At least 1 ms avoids dividing by zero. For example, 1,000,000 bytes over 500 ms give a
        // speed of 2,000,000 bytes per second.
        long elapsed = Math.max(1, now - reportTime);
        downloadSpeed = Math.max(0, model.bytes_transferred - reportBytes) * 1000f / elapsed;
        reportTime = now;
        reportBytes = model.bytes_transferred;
        BrowserDownloadTaskDBManager.getInstance().updateTask(model);
        GDownload.notify(GDownload.PROGRESS, this, null);
    }
}
