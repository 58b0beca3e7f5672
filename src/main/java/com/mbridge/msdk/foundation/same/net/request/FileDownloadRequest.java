/*
 * Downloads a URL into a destination file through a sibling ".tmp" file. handleResponse runs first
 * and streams the response body into the temp file, unzipping gzip bodies and reporting progress
 * per chunk. parseNetworkResponse then checks the temp file and renames it onto the destination,
 * so it depends on handleResponse having already run. Both methods read the inherited canceled
 * flag. If the destination already has the advertised length, the download is skipped.
 */
package com.mbridge.msdk.foundation.same.net.request;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.same.net.ProgressListener;
import com.mbridge.msdk.foundation.same.net.Request;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.http.HttpResponse;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;
import com.mbridge.msdk.foundation.same.net.utils.HttpHeaderParser;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

/**
 * 文件下载请求
 */
public class FileDownloadRequest extends Request<Void> {

    private final static String tag = FileDownloadRequest.class.getSimpleName();

    private File tempFile;
    private File file;

    public FileDownloadRequest(File destFile, String url) {
        super(url);
        file = destFile;
        // The temp path is the destination path plus ".tmp", e.g. "/a/v.mp4" becomes
        // "/a/v.mp4.tmp".
        tempFile = new File(file + ".tmp");
    }

    @Override
    public final int getMethod() {
        return 1;
    }

    @Override
    public final Response<Void> parseNetworkResponse(NetworkResponse response) {
        // A canceled request returns error -2 and leaves both files as they are.
        if (!canceled) {
            // A missing, unreadable or empty temp file means no data arrived, which is reported as
            // error 4.
            if (!tempFile.canRead() || tempFile.length() <= 0) {
                return Response.error(new NetworkError(4, response));

            }
            // renameTo reports failure by returning false rather than throwing, which also ends in
            // error 4.
            boolean success = tempFile.renameTo(file);
            if (success) {
                return Response.success(null, response);
            }
            return Response.error(new NetworkError(4, response));
        }
        return Response.error(new NetworkError(-2, response));
    }

    @Override
    public final byte[] handleResponse(HttpResponse response, ProgressListener progressListener)
            throws IOException {
        long totalSize = 0;
        final String length = HttpHeaderParser.getHeader(Collections.unmodifiableList(response.headers),
                "Content-Length");
        if (!TextUtils.isEmpty(length)) {
            // A non-numeric header makes Long.valueOf throw NumberFormatException, which is not an
            // IOException and leaves this method uncaught.
            totalSize = Long.valueOf(length);
        }

        // A missing or zero length is only logged; the download still runs and progress is
        // reported with a total of 0.
        if (totalSize <= 0) {
            LogUtil.debug(tag, "Response doesn't present Content-Length!");
        }
        if (totalSize > 0) {
            // the file is already complete: move it back so parsing renames it into place
            if (file.length() == totalSize) {
                file.renameTo(tempFile);
                // With a Content-Length of 1000 and an existing 1000-byte file, progress is
                // reported once as 1000 of 1000 and no bytes are read.
                progressListener.onProgress(this, totalSize, totalSize);
                return null;
            }
        }

        RandomAccessFile randomAccessFile = new RandomAccessFile(tempFile.getAbsolutePath(), "rw");
        // Truncating drops any bytes left from an earlier attempt, so each download restarts from
        // byte 0 with no resume.
        randomAccessFile.setLength(0L);
        InputStream in = null;
        try {
            in = response.content;
            // support GZIP
            if (HttpHeaderParser.isGzipped(Collections.unmodifiableList(response.headers))
                    && !(in instanceof GZIPInputStream)) {
                in = new GZIPInputStream(in);
            }
            // Reads go through a 6144-byte buffer, and progress is reported once per read.
            byte[] buf = new byte[6 * 1024];
            int len;
            long transferred = 0;

            while (-1 != (len = in.read(buf))) {
                randomAccessFile.write(buf, 0, len);
                transferred += len;
                progressListener.onProgress(this, totalSize, transferred);
                // Cancellation is checked only after a chunk is written, so a partial temp file
                // stays behind and parsing then returns -2.
                if (canceled) {
                    progressListener.onCancel(this);
                    break;
                }
            }
        } finally {
            // A failure while closing the stream is logged and swallowed so the file still gets
            // closed below.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtil.error(tag, e.getMessage());
                }
            }
            randomAccessFile.close();
        }
        // The payload is in the temp file, so no bytes are returned.
        return null;
    }
}
