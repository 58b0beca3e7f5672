/*
 * Refreshes a private file's record in place from the file at filePathName and returns the same
 * object. Pictures, videos and audio also get type-specific fields; other types get only size,
 * name and time.
 */
package me.vd.lib.file.manager.util;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile;

/** Fills a private file's media fields (size, name, duration, picture size) from the file on disk. */
public class MediaFileInfoUtils {

    public static PrivateFile getMediaModelFromPrivateFile(PrivateFile privateFile) throws IOException {
        File file = new File(privateFile.getFilePathName());
        // A missing file throws before any field changes.
        if (!file.exists()) throw new IOException("file not found: " + file);
        privateFile.setMediaSize(file.length());
        // Name and time are filled only when blank or zero: an original path of dir/a.mp4 gives
        // the name a.mp4.
        if (privateFile.getMediaName().isEmpty()) privateFile.setMediaName(new File(privateFile.getOriFilePathName()).getName());
        if (privateFile.getMediaCreateTime() == 0) privateFile.setMediaCreateTime(file.lastModified());
        String type = privateFile.getMediaType();
        if ("TYPE_MEDIA_PICTURE".equals(type)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the header is read. A failed decode leaves -1 in outWidth and outHeight, which
            // the max calls store as 0.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            privateFile.setWidth(Math.max(o.outWidth, 0));
            privateFile.setHeight(Math.max(o.outHeight, 0));
        } else if ("TYPE_MEDIA_VIDEO".equals(type) || "TYPE_MEDIA_AUDIO".equals(type)) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(file.getPath());
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration counts as 0. A non-numeric one throws NumberFormatException,
                // which is caught below and the stored duration is kept.
                long duration = d == null ? 0 : Long.parseLong(d);
                if ("TYPE_MEDIA_VIDEO".equals(type)) privateFile.setVideoPlayTime(duration);
                else privateFile.setAudioPlayTime(duration);
            } catch (RuntimeException e) {
                // not a readable media file: keep the stored duration
            } finally {
                try { r.release(); } catch (Exception ignored) { }
            }
        }
        return privateFile;
    }
}
