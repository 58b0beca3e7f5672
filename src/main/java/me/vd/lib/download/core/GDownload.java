/*
 * Holds the library's process-wide state in static fields: the application context, a lazily built
 * OkHttp client, the download folder for each type and the task listeners. initDownloadLib must
 * run first, because the database manager, the default folders and the Wi-Fi check use the stored
 * context. In the main process it also loads the stored tasks. notify posts each task event to the
 * main looper and calls every registered listener there.
 */
package me.vd.lib.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.vd.lib.download.component.BrowserDownloadManager;
import me.vd.lib.download.db.BrowserDownloadTaskDBManager;
import me.vd.lib.download.listener.DownloadTaskListener;
import me.vd.lib.download.model.task.AbstractDownloadTask;
import okhttp3.OkHttpClient;

/** Entry point of the download library: set-up, folders per type and task listeners. */
public class GDownload {
    /**
     * Copy-on-write, so listeners can register or unregister while notify iterates over them on
     * the main thread.
     */
    private static final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static OkHttpClient client;
    private static String videoPath, filePath, audioPath;

    public static void initDownloadLib(Context ctx, boolean mainProcess) {
        context = ctx.getApplicationContext();
        BrowserDownloadTaskDBManager.init(context);
        // Only the main process loads tasks and releases listeners waiting for the load.
        if (mainProcess) BrowserDownloadManager.getInstance().loadTasks();
    }

    public static Context getContext() { return context; }

    /**
     * Synchronized so that concurrent first calls build a single client, shared by every task,
     * with 20-second connect and 30-second read timeouts.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public static void setVideoDownloadPath(String path) { videoPath = dir(path); }

    /**
     * A set path wins; otherwise the folder is download/video/ under the app's internal files
     * directory, ending in a slash like every set path.
     */
    public static String getVideoDownloadPath() { return videoPath != null ? videoPath : defaultDir("video"); }

    public static void setFileDownloadPath(String path) { filePath = dir(path); }

    /**
     * Plain-file downloads default to a download/picture/ folder.
     */
    public static String getFileDownloadPath() { return filePath != null ? filePath : defaultDir("picture"); }

    public static void setAudioDownloadPath(String path) { audioPath = dir(path); }

    public static String getAudioDownloadPath() { return audioPath != null ? audioPath : defaultDir("audio"); }

    /**
     * Adds a trailing slash only when it is missing; the path must not be null.
     */
    private static String dir(String path) { return path.endsWith("/") ? path : path + "/"; }

    private static String defaultDir(String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator + name + "/";
    }

    public static void registerDownloadTaskListener(DownloadTaskListener listener) {
        // Null listeners and ones already registered are ignored.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void unregisterDownloadTaskListener(DownloadTaskListener listener) {
        listeners.remove(listener);
    }

    public static final int CREATED = 0, WAITING = 1, START = 2, PROGRESS = 3, PAUSED = 4, FAILED = 5,
            COMPLETE = 6, DELETED = 7, INVALID = 8;

    /** Hands an event to every listener on the main thread. */
    public static void notify(final int event, final AbstractDownloadTask task, final Throwable error) {
        // The event, task and error are captured now but delivered later on the main thread, so
        // listeners may see the task in a newer state than when notify was called.
        mainHandler.post(() -> {
            for (DownloadTaskListener l : listeners) {
                switch (event) {
                    case CREATED: l.onDownloadCreated(task); break;
                    case WAITING: l.onDownloadWaiting(task); break;
                    case START: l.onDownloadStart(task); break;
                    case PROGRESS: l.onDownloadProgressUpdate(task); break;
                    case PAUSED: l.onDownloadPaused(task); break;
                    // The row id and file path passed for a failure are read at delivery time.
                    case FAILED: l.onDownloadFailed(task, task.getBrowserDownloadTaskModel().id, task.getDestPath(), error); break;
                    case COMPLETE: l.onDownloadComplete(task); break;
                    case DELETED: l.onDownloadDeleted(task); break;
                    // Any code not listed, including INVALID, goes to onDownloadInvalid.
                    default: l.onDownloadInvalid(task);
                }
            }
        });
    }
}
