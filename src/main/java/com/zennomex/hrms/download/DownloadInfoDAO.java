/*
 * Stores one row per download URL in a private SQLite table so DownloadService can resume a
 * package from the byte count last saved. All instances share one static open helper. The helper
 * is created once, from the application context, by the first constructor call. Because rows are
 * keyed by url, save replaces an earlier row for the same URL, and get and delete work on that one
 * row.
 */
package com.zennomex.hrms.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The package downloads that are running or paused, one row per URL, so the lists can show their
 * state and a paused download can go on where it stopped.
 */
public class DownloadInfoDAO {
    private static final String TABLE = "download_info";
    /**
     * Shared by every instance. The constructor fills it once under the class lock, so
     * constructors running at the same time still make only one helper.
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "hrms_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // url is the primary key, which is what lets save's CONFLICT_REPLACE overwrite a
            // download's earlier row instead of adding a second one.
            db.execSQL("create table " + TABLE + "(url text primary key, menuId text, length integer, now integer, status integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DownloadInfoDAO(Context context) {
        synchronized (DownloadInfoDAO.class) {
            if (helper == null) {
                // The application context outlives whatever activity or service was passed in, so
                // the static helper keeps no shorter-lived context.
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    public List<FileInfo> getAll() {
        List<FileInfo> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The download of this URL, or null. */
    public FileInfo get(String url) {
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "url=?", new String[]{url}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public void save(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("menuId", info.getMenuId());
        values.put("length", info.getLength());
        values.put("now", info.getNow());
        values.put("status", info.getStatus());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String url) {
        helper.getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
    }

    private static FileInfo read(Cursor c) {
        // Columns are looked up by name, so the column order in onCreate does not matter; length,
        // now and status come back as ints.
        return new FileInfo(c.getString(c.getColumnIndex("url")), c.getString(c.getColumnIndex("menuId")),
                c.getInt(c.getColumnIndex("length")), c.getInt(c.getColumnIndex("now")), c.getInt(c.getColumnIndex("status")));
    }
}
