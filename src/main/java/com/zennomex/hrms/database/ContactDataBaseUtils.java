/*
 * Keeps two tables in one database behind a lazily created helper. The first holds frequent
 * contacts per user, ordered by when each was last saved. tb_im_info holds one row per IM target
 * with its name, portrait and two group flags. A frequent contact is written by deleting the
 * user's row with the same account number and inserting a fresh one, so the latest save moves to
 * the top of queryOftenContacts. IM rows are upserted: an update is tried first and an insert
 * follows only when no row matched. Names and group flags come from separate methods onto the same
 * row and are read back together by getUserInfoByIdFromIM.
 */
package com.zennomex.hrms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennomex.hrms.bean.TopContactBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import java.util.ArrayList;

/**
 * The local contact database: the logged-in user's frequent contacts (Constants.TB_OFTEN_CONTACT)
 * and the names and portraits of IM conversation partners and groups.
 */
public class ContactDataBaseUtils extends SQLiteOpenHelper {
    private static final String TB_IM_INFO = "tb_im_info";
    private static ContactDataBaseUtils helper;

    private ContactDataBaseUtils(Context context) {
        super(context, "hrms_contact.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new ContactDataBaseUtils(Utils.getContext());
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date column holds epoch milliseconds from System.currentTimeMillis and is the sort
        // key for queryOftenContacts.
        db.execSQL("create table " + Constants.TB_OFTEN_CONTACT + "(_id integer primary key autoincrement, "
                + Constants.TB_INDEX_USER_ID + " text, " + Constants.TB_INDEX_DATE + " integer, "
                + Constants.TB_INDEX_ACCOUNT_NUMBER + " text, " + Constants.TB_INDEX_TARGET_ID + " text, "
                + Constants.TB_INDEX_TARGET_NAME + " text, " + Constants.TB_INDEX_TARGET_TEL + " text, "
                + Constants.TB_INDEX_TARGET_URL + " text)");
        // targetId is the only key and there is no user column, so IM names and flags are shared
        // by every account on the device.
        db.execSQL("create table " + TB_IM_INFO + "(targetId text primary key, targetName text, targetUrl text, "
                + "isSecretGroup text, isInsideGroup text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds or refreshes a frequent contact of the logged-in user, keyed by its account number. */
    public static void replace(TopContactBean bean) {
        String userId = SharedPreferenceUtils.getUserId();
        ContentValues values = new ContentValues();
        values.put(Constants.TB_INDEX_USER_ID, userId);
        values.put(Constants.TB_INDEX_DATE, System.currentTimeMillis());
        values.put(Constants.TB_INDEX_ACCOUNT_NUMBER, bean.getAccountNumber());
        // An empty target id falls back to the account number, so deleteOftenContactWithTargetId
        // can still find the contact.
        values.put(Constants.TB_INDEX_TARGET_ID, StringUtils.isEmpty(bean.getTargetId()) ? bean.getAccountNumber() : bean.getTargetId());
        values.put(Constants.TB_INDEX_TARGET_NAME, bean.getTargetName());
        values.put(Constants.TB_INDEX_TARGET_TEL, bean.getTargetTel());
        values.put(Constants.TB_INDEX_TARGET_URL, bean.getTargetUrl());
        SQLiteDatabase db = db();
        // Removing the old row first leaves one row per user and account number, stamped with the
        // new time.
        db.delete(Constants.TB_OFTEN_CONTACT, Constants.TB_INDEX_USER_ID + "=? and " + Constants.TB_INDEX_ACCOUNT_NUMBER + "=?",
                new String[]{userId, bean.getAccountNumber()});
        db.insert(Constants.TB_OFTEN_CONTACT, null, values);
    }

    /** The logged-in user's frequent contacts, the most recent first. */
    public static ArrayList<TopContactBean> queryOftenContacts() {
        ArrayList<TopContactBean> list = new ArrayList<>();
        Cursor c = db().query(Constants.TB_OFTEN_CONTACT, null, Constants.TB_INDEX_USER_ID + "=?",
                new String[]{SharedPreferenceUtils.getUserId()}, null, null, Constants.TB_INDEX_DATE + " desc");
        try {
            while (c.moveToNext()) {
                TopContactBean bean = new TopContactBean();
                bean.setAccountNumber(c.getString(c.getColumnIndex(Constants.TB_INDEX_ACCOUNT_NUMBER)));
                bean.setTargetId(c.getString(c.getColumnIndex(Constants.TB_INDEX_TARGET_ID)));
                bean.setTargetName(c.getString(c.getColumnIndex(Constants.TB_INDEX_TARGET_NAME)));
                bean.setTargetTel(c.getString(c.getColumnIndex(Constants.TB_INDEX_TARGET_TEL)));
                bean.setTargetUrl(c.getString(c.getColumnIndex(Constants.TB_INDEX_TARGET_URL)));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * This matches on target id, which for contacts saved without one is their account number (see
     * replace).
     */
    public static void deleteOftenContactWithTargetId(String targetId) {
        db().delete(Constants.TB_OFTEN_CONTACT, Constants.TB_INDEX_USER_ID + "=? and " + Constants.TB_INDEX_TARGET_ID + "=?",
                new String[]{SharedPreferenceUtils.getUserId(), targetId});
    }

    /** Keeps the name and portrait of a conversation partner or group. */
    public static void replace(String targetId, String targetName, String targetUrl) {
        ContentValues values = new ContentValues();
        values.put("targetId", targetId);
        values.put("targetName", targetName);
        values.put("targetUrl", targetUrl);
        // update returns the number of changed rows; 0 means the target is new, so it is inserted.
        // A matched row keeps its group flags, since the update does not name them.
        if (db().update(TB_IM_INFO, values, "targetId=?", new String[]{targetId}) == 0) {
            db().insert(TB_IM_INFO, null, values);
        }
    }

    /** Keeps whether a group is a secret home and whether it is an inside (company) group ("Y"/"N"). */
    public static void replaceGroupFlags(String groupId, String isSecretGroup, String isInsideGroup) {
        ContentValues values = new ContentValues();
        values.put("isSecretGroup", isSecretGroup);
        values.put("isInsideGroup", isInsideGroup);
        // A row created here has null name and portrait until replace(targetId, ...) fills them
        // in.
        if (db().update(TB_IM_INFO, values, "targetId=?", new String[]{groupId}) == 0) {
            values.put("targetId", groupId);
            db().insert(TB_IM_INFO, null, values);
        }
    }

    public static ConversationInfo getUserInfoByIdFromIM(String targetId) {
        Cursor c = db().query(TB_IM_INFO, null, "targetId=?", new String[]{targetId}, null, null, null);
        try {
            // An unknown target gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            return new ConversationInfo(c.getString(c.getColumnIndex("targetName")),
                    c.getString(c.getColumnIndex("targetUrl")), c.getString(c.getColumnIndex("isSecretGroup")),
                    c.getString(c.getColumnIndex("isInsideGroup")));
        } finally {
            c.close();
        }
    }
}
