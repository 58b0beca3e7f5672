/*
 * Reads the picture embedded in an audio file on a background thread and hands the bytes to an
 * ImageTaskDone callback on the main thread. A missing picture or a read error produces no
 * callback.
 */
package me.vd.lib.audio.player.ui.adapter.image;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * 在后台读取音频文件的内嵌封面，读到后交给回调。
 */
public class MusicImageTask extends AsyncTask<String, Void, byte[]> {

    private String path;
    /**
     * Held strongly until the task ends: the caller's callback is anonymous, so nothing else keeps
     * it alive.
     */
    private ImageTaskDone doneCallback;

    @Override
    protected byte[] doInBackground(String... params) {
        // The path comes from the execute argument, not from the path field.
        return extractEmbeddedArt(params);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        if (result != null) {
            if (doneCallback != null) {
                doneCallback.onArtReady(result);
            }
        }
    }

    public MusicImageTask(String path, ImageTaskDone doneCallback) {
        this.path = path;
        this.doneCallback = doneCallback;
    }

    public interface ImageTaskDone {
        void onArtReady(byte[] result);
    }

    // 读取内嵌封面，出错时返回 null。
    private static byte[] extractEmbeddedArt(String... params) {
        MediaMetadataRetriever mData = null;
        try {
            String fpath = params[0];
            mData = new MediaMetadataRetriever();
            mData.setDataSource(fpath);
            // getEmbeddedPicture returns null when the file has no picture, and onPostExecute
            // treats that the same as an error.
            return mData.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released on every path, including after an exception, and a failure
            // inside release itself is ignored.
            if (mData != null) {
                try {
                    mData.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
