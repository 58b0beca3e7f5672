/*
 * Holds one stored download as public fields, which BrowserDownloadTaskDBManager maps one-to-one
 * to table columns. create_date defaults to the moment of construction, and id is filled in when
 * the row is inserted.
 */
package me.vd.lib.download;

import java.util.Date;

/** A download task as stored in the database. */
public class BrowserDownloadTask {
    public int id;
    public String filename;
    public String dest_path;
    public String source_url;
    public String orig_page_url;
    public int download_type;
    public int download_status;
    public long bytes_total;
    public long bytes_transferred;
    public Date create_date = new Date();
    public String key;
    public String audio_album;
    public long total_time;
    public String tag;
    public String cookie;
    public String req_headers;
    public String content_type;
    public int segment_total;
    public int segment_done;
}
