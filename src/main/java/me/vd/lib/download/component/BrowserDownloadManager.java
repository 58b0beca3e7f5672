/*
 * Keeps the list of all download tasks in a process-wide singleton. loadTasks fills it from the
 * database and createNewDownload adds to it. Tasks run their transfers on a shared three-thread
 * daemon pool through execute. Listeners that arrive before the load are queued and called once it
 * finishes. Queries work on a copy of the list taken under the manager's lock, so the lock is not
 * held while task state is read. A new task gets a type from its content type and URL, a folder
 * for that type, and a file name that clashes neither with a file on disk nor with another task's
 * path.
 */
package me.vd.lib.download.component;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.vd.lib.download.BrowserDownloadTask;
import me.vd.lib.download.core.GDownload;
import me.vd.lib.download.db.BrowserDownloadTaskDBManager;
import me.vd.lib.download.model.DownloadData;
import me.vd.lib.download.model.task.AbstractDownloadTask;
import me.vd.lib.download.model.task.FileDownloadTask;
import me.vd.lib.download.model.task.HLSDownloadTask;
import me.vd.lib.download.utils.FileUtil;

/** Keeps every download task, runs up to three at once and answers the app's questions about them. */
public class BrowserDownloadManager {
    public interface OnServiceBindFinishListener {
        void onBindSuccess();

        void onBindFailed();
    }

    /**
     * Type codes stored in download_type. Only TYPE_HLS selects HLSDownloadTask; every other code
     * gets FileDownloadTask.
     */
    public static final int TYPE_VIDEO = 1, TYPE_AUDIO = 2, TYPE_FILE = 3, TYPE_HLS = 4;
    private static final BrowserDownloadManager INSTANCE = new BrowserDownloadManager();
    private final List<AbstractDownloadTask> tasks = new ArrayList<>();
    private final List<OnServiceBindFinishListener> bindListeners = new ArrayList<>();
    /**
     * At most three runnables execute at once and the rest wait in the pool's queue, so a started
     * task beyond the third stays in the waiting state until a thread frees up. Daemon threads do
     * not keep the process alive on their own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "g-download");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set by loadTasks and read without the lock by isBindSuccess; volatile makes the change
     * visible across threads.
     */
    private volatile boolean bindSuccess;
    /**
     * Starts as true, so Wi-Fi is required only after setAllowDownloadWithoutWifi(false).
     */
    private volatile boolean allowDownloadWithoutWifi = true;

    public static BrowserDownloadManager getInstance() { return INSTANCE; }

    /** Reads the stored tasks; those cut off while running come back paused. */
    public void loadTasks() {
        // Listeners are copied and cleared under the lock but called after leaving it, so the
        // callbacks run without holding the manager's lock.
        List<OnServiceBindFinishListener> toCall;
        synchronized (this) {
            // Clearing first makes a repeated load replace the list instead of appending a second
            // copy of every task.
            tasks.clear();
            BrowserDownloadTaskDBManager db = BrowserDownloadTaskDBManager.getInstance();
            for (BrowserDownloadTask model : db.getAllTasks()) {
                int s = model.download_status;
                // Rows in either state are rewritten to the database too, so the stored status
                // matches the in-memory one and start later accepts the task.
                if (s == AbstractDownloadTask.STATUS_DOWNLOADING || s == AbstractDownloadTask.STATUS_WAITING) {
                    model.download_status = AbstractDownloadTask.STATUS_PAUSED;
                    db.updateTask(model);
                }
                tasks.add(newTask(model));
            }
            bindSuccess = true;
            toCall = new ArrayList<>(bindListeners);
            bindListeners.clear();
        }
        for (OnServiceBindFinishListener l : toCall) l.onBindSuccess();
    }

    public boolean isBindSuccess() { return bindSuccess; }

    public void setOnServiceBindFinishListener(OnServiceBindFinishListener listener) {
        synchronized (this) {
            // Checking bindSuccess under the same lock as loadTasks means a listener is either
            // queued before the release or called directly, never missed. Duplicates are queued
            // once. After the load, the listener runs at once on the caller's thread.
            if (!bindSuccess) {
                if (!bindListeners.contains(listener)) bindListeners.add(listener);
                return;
            }
        }
        listener.onBindSuccess();
    }

    public void setAllowDownloadWithoutWifi(boolean allow) { allowDownloadWithoutWifi = allow; }

    public void execute(Runnable runnable) { executor.execute(runnable); }

    public boolean mayDownloadNow() {
        // When downloads without Wi-Fi are allowed, the network is not checked. Otherwise only a
        // connected active Wi-Fi network passes; a missing service or no active network gives
        // false.
        if (allowDownloadWithoutWifi) return true;
        ConnectivityManager cm = (ConnectivityManager) GDownload.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static AbstractDownloadTask newTask(BrowserDownloadTask model) {
        return model.download_type == TYPE_HLS ? new HLSDownloadTask(model) : new FileDownloadTask(model);
    }

    /** Stores a new task for data (not started yet); null when the URL is empty. */
    public AbstractDownloadTask createNewDownload(DownloadData data) {
        String url = data.getDownloadUrl();
        // A null or blank URL returns null before anything is stored or announced.
        if (url == null || url.trim().isEmpty()) return null;
        BrowserDownloadTask model = new BrowserDownloadTask();
        model.source_url = url;
        model.orig_page_url = data.getWebsiteUrl();
        model.content_type = data.getContentType();
        model.cookie = data.getCookie();
        model.req_headers = formatHeaders(data.getDownloadHeaders());
        // A negative length, such as -1 for an unknown size, is stored as 0.
        model.bytes_total = Math.max(0, data.getContentLength());
        model.create_date = new Date();
        // A random UUID with its four hyphens removed gives a 32-character hex key.
        model.key = UUID.randomUUID().toString().replace("-", "");
        model.download_type = typeOf(url, data.getContentType());
        model.download_status = AbstractDownloadTask.STATUS_CREATED;
        AbstractDownloadTask task;
        // Choosing the path and adding the task happen under one lock because freePath checks the
        // paths of listed tasks. Two concurrent creations therefore cannot both pick the same free
        // name.
        synchronized (this) {
            String name = fileName(data.getFileName(), url, data.getContentType(), model.download_type);
            model.dest_path = freePath(folderOf(model.download_type), name);
            model.filename = new File(model.dest_path).getName();
            BrowserDownloadTaskDBManager.getInstance().insertTask(model);
            task = newTask(model);
            tasks.add(task);
        }
        // Announced after leaving the lock; listeners receive it later on the main thread.
        GDownload.notify(GDownload.CREATED, task, null);
        return task;
    }

    /** Stops the task and removes its file and row. */
    public void deleteDownloadTask(AbstractDownloadTask task) {
        if (task == null) return;
        // stop invalidates the current run and cancels its request. Taking runLock then waits
        // until any run still inside run has left, so the file is deleted only once no thread
        // writes to it.
        task.stop();
        synchronized (task.runLock) {
            synchronized (this) {
                tasks.remove(task);
            }
            new File(task.getDestPath()).delete();
            if (task instanceof HLSDownloadTask) FileUtil.deleteRecursively(((HLSDownloadTask) task).getPartsDir());
            BrowserDownloadTaskDBManager.getInstance().deleteTask(task.getBrowserDownloadTaskModel().id);
        }
        GDownload.notify(GDownload.DELETED, task, null);
    }

    public void pauseAllDownloadTask() {
        for (AbstractDownloadTask t : snapshot()) t.pause();
    }

    public void startAllDownloadTask() {
        for (AbstractDownloadTask t : snapshot()) {
            // Only paused tasks restart; created, failed and finished ones are left as they are.
            if (t.getDownloadTaskStatus() == AbstractDownloadTask.STATUS_PAUSED) t.start();
        }
    }

    /**
     * Copies under the manager's lock, the same lock that guards additions and removals.
     */
    private synchronized List<AbstractDownloadTask> snapshot() { return new ArrayList<>(tasks); }

    /** Tasks not finished yet, oldest first. */
    public List<AbstractDownloadTask> getCurrentDownloadList() {
        List<AbstractDownloadTask> list = new ArrayList<>();
        for (AbstractDownloadTask t : snapshot()) {
            // Keeps list order, which is id order after a load followed by creation order; paused
            // and failed tasks are included.
            if (t.getDownloadTaskStatus() != AbstractDownloadTask.STATUS_COMPLETED) list.add(t);
        }
        return list;
    }

    /** Finished tasks by creation time: newest first when order is 1, else oldest first. */
    public List<AbstractDownloadTask> getCompletedDownloadTaskList(int order) {
        List<AbstractDownloadTask> list = new ArrayList<>();
        for (AbstractDownloadTask t : snapshot()) {
            if (t.getDownloadTaskStatus() == AbstractDownloadTask.STATUS_COMPLETED) list.add(t);
        }
        // For example, with A created before B, order 1 gives [B, A] and any other value gives [A,
        // B].
        if (order == 1) Collections.reverse(list);
        return list;
    }

    public boolean hasDownloadingTask() {
        for (AbstractDownloadTask t : snapshot()) {
            int s = t.getDownloadTaskStatus();
            if (s == AbstractDownloadTask.STATUS_DOWNLOADING || s == AbstractDownloadTask.STATUS_WAITING) return true;
        }
        return false;
    }

    /** Bytes per second of all running tasks. */
    public float getTotalDownloadSpeed() {
        float speed = 0;
        for (AbstractDownloadTask t : snapshot()) {
            // Only downloading tasks add to the sum; waiting tasks have no transfer yet.
            if (t.getDownloadTaskStatus() == AbstractDownloadTask.STATUS_DOWNLOADING) speed += t.getDownloadSpeed();
        }
        return speed;
    }

    /** Percent done over the running and waiting tasks. */
    public int getTotalDownloadPregress() {
        long done = 0, total = 0;
        for (AbstractDownloadTask t : snapshot()) {
            int s = t.getDownloadTaskStatus();
            if (s != AbstractDownloadTask.STATUS_DOWNLOADING && s != AbstractDownloadTask.STATUS_WAITING) continue;
            // Capping at the total keeps one task from counting more than 100%. For example, tasks
            // at 50/100 and 300/200 add 250 of 300 and give 83. A task of unknown size (total 0)
            // adds nothing to either sum.
            done += Math.min(t.getTransferredBytes(), t.getTotalBytes());
            total += t.getTotalBytes();
        }
        // A zero total, with no running task or only unknown sizes, gives 0. done*100 is computed
        // in long.
        return total <= 0 ? 0 : (int) (done * 100 / total);
    }

    /**
     * Worked cases: content type "application/vnd.apple.mpegurl" or a .m3u8 URL gives HLS, and
     * "video/mp4" gives video. With no content type, a .mp3 URL maps to audio/mpeg and gives
     * audio, a .pdf URL maps to application/pdf and gives file, and an unknown extension has no
     * MIME type and falls through to video.
     */
    private static int typeOf(String url, String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.US);
        String ext = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US);
        if (type.contains("mpegurl") || ext.equals("m3u8")) return TYPE_HLS;
        if (type.startsWith("video/")) return TYPE_VIDEO;
        if (type.startsWith("audio/")) return TYPE_AUDIO;
        // Image and APK content types count as plain files.
        if (type.startsWith("image/") || type.contains("android.package-archive")) return TYPE_FILE;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null && mime.startsWith("audio/")) return TYPE_AUDIO;
        // Any known MIME type that is neither audio nor video means a plain file.
        if (mime != null && !mime.startsWith("video/")) return TYPE_FILE;
        return TYPE_VIDEO;
    }

    /**
     * HLS and video share the video folder.
     */
    private static String folderOf(int type) {
        if (type == TYPE_AUDIO) return GDownload.getAudioDownloadPath();
        if (type == TYPE_FILE) return GDownload.getFileDownloadPath();
        return GDownload.getVideoDownloadPath();
    }

    /**
     * Worked case: name "a/b" with content type "video/mp4; codecs=x" becomes "a_b" and then
     * "a_b.mp4". "clip.mp4" is kept as it is. A missing name becomes the current time in
     * milliseconds.
     */
    private static String fileName(String name, String url, String contentType, int type) {
        if (name == null || name.trim().isEmpty()) name = String.valueOf(System.currentTimeMillis());
        // Replaces path separators, characters that common filesystems reject, and line breaks
        // with underscores.
        name = name.trim().replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
        // A dot that is not the first character and has at most four characters after it counts as
        // an existing extension. "report.final draft" has more than four after its dot, so an
        // extension is added.
        if (name.lastIndexOf('.') > 0 && name.lastIndexOf('.') >= name.length() - 5) return name;
        String ext = null;
        if (type == TYPE_HLS) ext = "mp4";
        else if (contentType != null) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
        if (ext == null || ext.isEmpty()) ext = MimeTypeMap.getFileExtensionFromUrl(url);
        // When neither the content type nor the URL yields an extension, audio gets mp3 and
        // everything else mp4.
        if (ext == null || ext.isEmpty()) ext = type == TYPE_AUDIO ? "mp3" : "mp4";
        return name + "." + ext;
    }

    /**
     * Callers hold the manager's lock, because isTaskPath reads the task list directly. For
     * example, if "a.mp4" exists, the loop tries "a(1).mp4", then "a(2).mp4", and so on until
     * neither a file nor a task uses the path. mkdirs creates the folder when it is missing.
     */
    private String freePath(String folder, String name) {
        new File(folder).mkdirs();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int i = 1; file.exists() || isTaskPath(file.getPath()); i++) file = new File(folder, base + "(" + i + ")" + ext);
        return file.getPath();
    }

    private boolean isTaskPath(String path) {
        for (AbstractDownloadTask t : tasks) if (path.equals(t.getDestPath())) return true;
        return false;
    }

    /**
     * Writes one "Key: value" line per header, each ending in a newline; a null map stays null.
     * parseHeaders reads this format back.
     */
    private static String formatHeaders(Map<String, String> headers) {
        if (headers == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> h : headers.entrySet()) sb.append(h.getKey()).append(": ").append(h.getValue()).append('\n');
        return sb.toString();
    }

    /**
     * Splits each line at its first colon and trims both sides, so "X-Time: 10:30" gives key
     * "X-Time" and value "10:30". Lines with no colon or a leading colon are skipped, a later
     * duplicate key overwrites an earlier one, and null gives an empty map.
     */
    public static Map<String, String> parseHeaders(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) return map;
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return map;
    }
}
