/*
 * Receives one callback per task event dispatched by GDownload.notify on the main thread.
 * onDownloadFailed also gets the task's row id, its file path and the exception that ended the
 * run.
 */
package me.vd.lib.download.listener;

import me.vd.lib.download.model.task.AbstractDownloadTask;

/** Events of download tasks, delivered on the main thread. */
public interface DownloadTaskListener {
    /**
     * Receives every event code that has no method of its own.
     */
    void onDownloadInvalid(AbstractDownloadTask downloadTask);

    void onDownloadCreated(AbstractDownloadTask downloadTask);

    void onDownloadStart(AbstractDownloadTask downloadTask);

    void onDownloadWaiting(AbstractDownloadTask downloadTask);

    void onDownloadPaused(AbstractDownloadTask downloadTask);

    void onDownloadFailed(AbstractDownloadTask downloadTask, int taskIdToClear, String taskPathToClear, Throwable e);

    void onDownloadProgressUpdate(AbstractDownloadTask downloadTask);

    void onDownloadComplete(AbstractDownloadTask downloadTask);

    void onDownloadDeleted(AbstractDownloadTask downloadTask);
}
