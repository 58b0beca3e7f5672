/*
 * Streams one HTTP resource into dest_path and resumes from the bytes already on disk: it asks for
 * the rest with a Range header, appends when the server answers 206, and otherwise rewrites the
 * file from zero. Progress is kept in the shared model fields bytes_total and bytes_transferred,
 * and each chunk read is reported through onBytes.
 */
package me.vd.lib.download.model.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.vd.lib.download.BrowserDownloadTask;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads one file URL, resuming with a Range request where the server allows it. */
public class FileDownloadTask extends AbstractDownloadTask {

    public FileDownloadTask(BrowserDownloadTask model) {
        super(model);
    }

    @Override
    protected void download(int gen) throws Exception {
        File dest = new File(model.dest_path);
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        long have = dest.exists() ? dest.length() : 0;
        Request.Builder b = request(model.source_url);
        if (have > 0) b.header("Range", "bytes=" + have + "-");
        try (Response r = execute(b.build(), gen)) {
            // A 416 while the whole file is already present (the bytes on disk equal the known
            // total) counts as finished rather than as an error.
            if (r.code() == 416 && have > 0 && have == model.bytes_total) {
                model.bytes_transferred = have;
                return;
            }
            if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code());
            // Only a 206 keeps the existing bytes. A 200 answer to a Range request carries the
            // full body, so the file is truncated and counted from zero.
            boolean append = r.code() == 206 && have > 0;
            if (!append) have = 0;
            long length = r.body().contentLength();
            // The total is the kept bytes plus the remaining length: 3 MB on disk plus a 7 MB body
            // gives 10 MB. An unknown length (-1) leaves the previous total.
            if (length >= 0) model.bytes_total = have + length;
            model.bytes_transferred = have;
            if (model.content_type == null || model.content_type.isEmpty()) model.content_type = r.header("Content-Type");
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(dest, append)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    checkCurrent(gen);
                    out.write(buf, 0, n);
                    onBytes(n, gen);
                }
            }
        }
        // With no known total, the bytes received become the total. A known total that was not
        // reached means the stream ended early.
        if (model.bytes_total <= 0) model.bytes_total = model.bytes_transferred;
        else if (model.bytes_transferred < model.bytes_total) throw new IOException("connection closed early");
    }
}
