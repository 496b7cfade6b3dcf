/*
 * Records the installed app packages through one lazily created helper, over a table whose schema
 * comes from Constants.CREATE_HOTPATCH_DB. replace deletes any row with the same menuId and
 * inserts the new one in a single transaction, leaving one row for that menuId. queryAll reads
 * every row into a map keyed by menuId, isMenuExist checks whether a row exists for a menuId, and
 * delete removes it.
 */
package com.zennomex.hrms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.utils.Utils;

import java.util.HashMap;

/**
 * The installed app packages (table Constants.HOTPATCH_TABLE_NAME): one row per app with its
 * name, the version installed, code = menuId and localpath = the page to open, relative to
 * <filesDir>/www/ ("<menuId of the package's folder>/<page>").
 */
public class HotpatchDataBaseUtils extends SQLiteOpenHelper {
    private static HotpatchDataBaseUtils helper;

    /**
     * success is called synchronously from queryAll on the caller's thread.
     */
    public interface IqueryallCallBack {
        void success(HashMap<String, ApplicationBean> data);
    }

    private HotpatchDataBaseUtils(Context context) {
        super(context, "hrms_hotpatch.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new HotpatchDataBaseUtils(Utils.getContext());
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.CREATE_HOTPATCH_DB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every installed app by menuId (menuId, menuName, menuVersion and menuLocalPath set). The
     * callback, when given, gets the same map before this returns.
     */
    public static HashMap<String, ApplicationBean> queryAll(IqueryallCallBack callBack) {
        HashMap<String, ApplicationBean> map = new HashMap<>();
        // Rows are read in _id order; if two rows shared a menuId, the later one would win in the
        // map.
        Cursor c = db().query(Constants.HOTPATCH_TABLE_NAME, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ApplicationBean bean = new ApplicationBean();
                bean.setMenuId(c.getString(c.getColumnIndex(Constants.HOTPATCH_TABLE_INDEX_CODE)));
                bean.setMenuName(c.getString(c.getColumnIndex(Constants.HOTPATCH_TABLE_INDEX_NAME)));
                // The title is copied from the menu name.
                bean.setTitle(bean.getMenuName());
                bean.setMenuVersion(c.getString(c.getColumnIndex(Constants.HOTPATCH_TABLE_INDEX_VERSION)));
                bean.setMenuLocalPath(c.getString(c.getColumnIndex(Constants.HOTPATCH_TABLE_INDEX_LOCAL_PATH)));
                map.put(bean.getMenuId(), bean);
            }
        } finally {
            c.close();
        }
        if (callBack != null) {
            callBack.success(map);
        }
        return map;
    }

    public static boolean isMenuExist(ApplicationBean bean) {
        // A null bean or menuId answers false without opening the database.
        if (bean == null || bean.getMenuId() == null) {
            return false;
        }
        Cursor c = db().query(Constants.HOTPATCH_TABLE_NAME, new String[]{"_id"},
                Constants.HOTPATCH_TABLE_INDEX_CODE + "=?", new String[]{bean.getMenuId()}, null, null, null);
        try {
            // True when at least one row has this menuId.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Records the app as installed: its name and version, and its page at localPath. */
    public static void replace(ApplicationBean bean, String localPath) {
        ContentValues values = new ContentValues();
        values.put(Constants.HOTPATCH_TABLE_INDEX_NAME, bean.getMenuName());
        values.put(Constants.HOTPATCH_TABLE_INDEX_VERSION, bean.getMenuVersion());
        values.put(Constants.HOTPATCH_TABLE_INDEX_CODE, bean.getMenuId());
        values.put(Constants.HOTPATCH_TABLE_INDEX_LOCAL_PATH, localPath);
        SQLiteDatabase db = db();
        db.beginTransaction();
        // Delete and insert commit together; if either throws, the old row stays.
        try {
            db.delete(Constants.HOTPATCH_TABLE_NAME, Constants.HOTPATCH_TABLE_INDEX_CODE + "=?", new String[]{bean.getMenuId()});
            db.insert(Constants.HOTPATCH_TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void delete(ApplicationBean bean) {
        // A null bean or menuId does nothing.
        if (bean == null || bean.getMenuId() == null) {
            return;
        }
        db().delete(Constants.HOTPATCH_TABLE_NAME, Constants.HOTPATCH_TABLE_INDEX_CODE + "=?", new String[]{bean.getMenuId()});
    }
}
