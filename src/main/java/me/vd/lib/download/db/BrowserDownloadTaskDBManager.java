/*
 * Stores each task as a row of a single SQLite table, with one column per field of
 * BrowserDownloadTask and an id assigned by the database on insert. init builds one shared
 * instance bound to the application context, and getInstance throws until then. Writes and queries
 * are synchronized on that instance. Reads build fresh objects from the rows in id order, so
 * loaded tasks never share an object with an earlier read.
 */
package me.vd.lib.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.vd.lib.download.BrowserDownloadTask;

/** SQLite store of the download tasks. */
public class BrowserDownloadTaskDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "browser_download_task";
    /**
     * Volatile so that getInstance, which is not synchronized, sees the instance published by
     * init.
     */
    private static volatile BrowserDownloadTaskDBManager instance;

    private final Context context;

    private BrowserDownloadTaskDBManager(Context context) {
        super(context, "g_download.db", null, 1);
        this.context = context;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Calling init again with the same application context keeps the open helper. A different
        // context closes the old helper and replaces it.
        if (instance != null && instance.context == app) return;
        if (instance != null) instance.close();
        instance = new BrowserDownloadTaskDBManager(app);
    }

    public static BrowserDownloadTaskDBManager getInstance() {
        // Thrown until GDownload.initDownloadLib has set up the store.
        if (instance == null) throw new IllegalStateException("GDownload.initDownloadLib was not called");
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. create_date is stored as
        // epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, dest_path TEXT,"
                + " source_url TEXT, orig_page_url TEXT, download_type INTEGER, download_status INTEGER,"
                + " bytes_total INTEGER, bytes_transferred INTEGER, create_date INTEGER, key TEXT, audio_album TEXT,"
                + " total_time INTEGER, tag TEXT, cookie TEXT, req_headers TEXT, content_type TEXT,"
                + " segment_total INTEGER, segment_done INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertTask(BrowserDownloadTask task) {
        // insert returns the new row id, or -1 on failure. Writing it back lets later updateTask
        // and deleteTask calls find the row.
        task.id = (int) getWritableDatabase().insert(TABLE, null, values(task));
    }

    public synchronized void updateTask(BrowserDownloadTask task) {
        // Rewrites every column of the row with this id; an id with no row changes nothing.
        getWritableDatabase().update(TABLE, values(task), "id = ?", new String[]{String.valueOf(task.id)});
    }

    public synchronized void deleteTask(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * True when at least one row has exactly this source URL.
     */
    public boolean isSourceUrlExist(String url) {
        return !getTasksWithSourceUrl(url).isEmpty();
    }

    public List<BrowserDownloadTask> getTasksWithSourceUrl(String url) {
        // A null URL is queried as an empty string, because Android rejects null bind arguments.
        return query("source_url = ?", new String[]{url == null ? "" : url});
    }

    public List<BrowserDownloadTask> getAllTasks() {
        // No filter, so every row is returned.
        return query(null, null);
    }

    private synchronized List<BrowserDownloadTask> query(String where, String[] args) {
        List<BrowserDownloadTask> list = new ArrayList<>();
        // Orders by id, which is insertion order. try-with-resources closes the cursor even when a
        // column lookup throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                BrowserDownloadTask t = new BrowserDownloadTask();
                t.id = c.getInt(c.getColumnIndexOrThrow("id"));
                t.filename = c.getString(c.getColumnIndexOrThrow("filename"));
                t.dest_path = c.getString(c.getColumnIndexOrThrow("dest_path"));
                t.source_url = c.getString(c.getColumnIndexOrThrow("source_url"));
                t.orig_page_url = c.getString(c.getColumnIndexOrThrow("orig_page_url"));
                t.download_type = c.getInt(c.getColumnIndexOrThrow("download_type"));
                t.download_status = c.getInt(c.getColumnIndexOrThrow("download_status"));
                t.bytes_total = c.getLong(c.getColumnIndexOrThrow("bytes_total"));
                t.bytes_transferred = c.getLong(c.getColumnIndexOrThrow("bytes_transferred"));
                // Converts the stored milliseconds back to a Date; a stored 0 gives the epoch.
                t.create_date = new Date(c.getLong(c.getColumnIndexOrThrow("create_date")));
                t.key = c.getString(c.getColumnIndexOrThrow("key"));
                t.audio_album = c.getString(c.getColumnIndexOrThrow("audio_album"));
                t.total_time = c.getLong(c.getColumnIndexOrThrow("total_time"));
                t.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                t.cookie = c.getString(c.getColumnIndexOrThrow("cookie"));
                t.req_headers = c.getString(c.getColumnIndexOrThrow("req_headers"));
                t.content_type = c.getString(c.getColumnIndexOrThrow("content_type"));
                t.segment_total = c.getInt(c.getColumnIndexOrThrow("segment_total"));
                t.segment_done = c.getInt(c.getColumnIndexOrThrow("segment_done"));
                list.add(t);
            }
        }
        return list;
    }

    private static ContentValues values(BrowserDownloadTask t) {
        ContentValues v = new ContentValues();
        v.put("filename", t.filename);
        v.put("dest_path", t.dest_path);
        v.put("source_url", t.source_url);
        v.put("orig_page_url", t.orig_page_url);
        v.put("download_type", t.download_type);
        v.put("download_status", t.download_status);
        v.put("bytes_total", t.bytes_total);
        v.put("bytes_transferred", t.bytes_transferred);
        // A null date is written as 0. id is not among the values, so inserts get a
        // database-assigned id and updates never change it.
        v.put("create_date", t.create_date == null ? 0L : t.create_date.getTime());
        v.put("key", t.key);
        v.put("audio_album", t.audio_album);
        v.put("total_time", t.total_time);
        v.put("tag", t.tag);
        v.put("cookie", t.cookie);
        v.put("req_headers", t.req_headers);
        v.put("content_type", t.content_type);
        v.put("segment_total", t.segment_total);
        v.put("segment_done", t.segment_done);
        return v;
    }
}
