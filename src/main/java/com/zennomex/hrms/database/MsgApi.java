/*
 * Keeps message groups and their messages in two per-user tables and syncs them from the server on
 * a single-threaded executor; every callback is posted to the main looper. getMessageGroups
 * fetches groups with their last and unread messages, rewrites the user's groups, inserts messages
 * the device lacks, and marks stored messages read when the server no longer lists them as unread.
 * It then builds the page rows from the database. getMsgsByGroupCode fetches one page, inserts
 * missing messages without touching read flags, and reads the page back with keyset or offset
 * paging. The setMsgRead methods change local flags only. The single worker runs tasks in
 * submission order, so a read mark queued before a fetch is applied before that fetch's query.
 */
package com.zennomex.hrms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.bean.InformationDetailBean;
import com.zennomex.hrms.bean.InformationDetailBiz;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logged-in user's message groups and their messages, kept on the device and synced from the
 * server (i/api/userMessage/...). Read flags are the device's: a message read here stays read, and
 * a page sync only adds messages the device does not have yet. All work runs in order on one worker
 * thread; results are answered on the main thread.
 */
public class MsgApi extends SQLiteOpenHelper {
    private static final String TB_GROUP = "tb_msg_group";
    private static final String TB_MSG = "tb_msg";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * These columns are copied by name between server rows and tb_msg in both directions
     * (saveMessage and queryPage); a new field has to be added here and to the create statement.
     */
    private static final String[] MSG_FIELDS = {"organizationId", "messageGroupCode", "title", "content", "extras",
            "creationDate", "menuId", "menuName", "menuType", "menuResource", "menuLocalPath", "isCoverNavBar"};

    private static MsgApi instance;

    /**
     * One worker thread runs every sync and query in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main thread (see answer).
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final InformationDetailBiz detailBiz = new InformationDetailBiz();

    public interface CallBack<T> {
        void onResult(T result);
    }

    private MsgApi(Context context) {
        super(context, "hrms_msg.db", null, 1);
    }

    /**
     * The singleton is created lazily from the application context; synchronized makes concurrent
     * first calls share one instance.
     */
    public static synchronized MsgApi getInstance() {
        if (instance == null) {
            instance = new MsgApi(Utils.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TB_GROUP + "(userId text, organizationId text, organizationName text, "
                + "messageGroupCode text, messageGroupName text, primary key(userId, organizationId, messageGroupCode))");
        // A message is keyed by user and messageLineId, so the same line id seen again is
        // recognised by saveMessage.
        db.execSQL("create table " + TB_MSG + "(userId text, messageLineId text, organizationId text, messageGroupCode text, "
                + "title text, content text, extras text, creationDate text, readFlag text, menuId text, menuName text, "
                + "menuType text, menuResource text, menuLocalPath text, isCoverNavBar text, primary key(userId, messageLineId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- the messages page ----

    /**
     * The user's message groups as rows of the messages page: type IMFORMATION, messageId = the
     * group code, title = the group name, subTitle and time = the last message's title and time,
     * unReadNum = the unread count, organizationId. Refreshed from the server first (groups, last
     * messages, unread messages); without the server the device's copy answers. Newest first.
     */
    public void getMessageGroups(final CallBack<ArrayList<MessageBean>> callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String userId = SharedPreferenceUtils.getUserId();
                JSONObject reply = OkHttpClientManager.getJson(Constants.URL_GET_MSGLIST_UNREAD_MSG);
                // A null, unsuccessful or row-less reply leaves the stored groups as they are.
                if (reply != null && reply.optBoolean("success") && reply.optJSONArray("rows") != null) {
                    saveGroups(userId, reply.optJSONArray("rows"));
                }
                answer(callBack, queryGroups(userId));
            }
        });
    }

    private void saveGroups(String userId, JSONArray rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the groups are replaced; the user's messages stay.
            db.delete(TB_GROUP, "userId=?", new String[]{userId});
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("organizationId", row.optString("organizationId"));
                values.put("organizationName", row.optString("organizationName"));
                values.put("messageGroupCode", row.optString("messageGroupCode"));
                values.put("messageGroupName", row.optString("messageGroupName"));
                db.insert(TB_GROUP, null, values);
                JSONObject last = row.optJSONObject("lastMessage");
                if (last != null) {
                    saveMessage(db, userId, last, true);
                }
                JSONArray unread = row.optJSONArray("unreadMessages");
                ArrayList<String> args = new ArrayList<>();
                // The first three arguments fill the group filter; one message id is appended per
                // placeholder below.
                Collections.addAll(args, userId, row.optString("organizationId"), row.optString("messageGroupCode"));
                StringBuilder unreadIds = new StringBuilder();
                for (int j = 0; unread != null && j < unread.length(); j++) {
                    saveMessage(db, userId, unread.optJSONObject(j), true);
                    // A null entry adds "" so the number of arguments still equals the number of
                    // placeholders. For example, two unread entries give "not in (?,?)" and five
                    // arguments.
                    args.add(unread.optJSONObject(j) == null ? "" : unread.optJSONObject(j).optString("messageLineId"));
                    unreadIds.append(unreadIds.length() == 0 ? "?" : ",?");
                }
                // The server lists all the group's unread messages: the others were read elsewhere.
                ContentValues read = new ContentValues();
                read.put("readFlag", "Y");
                // When a group lists no unread messages, every stored message of that group is
                // marked read.
                db.update(TB_MSG, read, "userId=? and organizationId=? and messageGroupCode=?"
                        + (unreadIds.length() == 0 ? "" : " and messageLineId not in (" + unreadIds + ")"), args.toArray(new String[0]));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds a message row the device lacks. For one it has, refreshRead marks it read when the
     * server says so (a message read elsewhere); the device's read mark is never undone.
     */
    private void saveMessage(SQLiteDatabase db, String userId, JSONObject row, boolean refreshRead) {
        // Rows without a messageLineId are ignored.
        if (row == null || StringUtils.isEmpty(row.optString("messageLineId"))) {
            return;
        }
        String lineId = row.optString("messageLineId");
        boolean serverRead = "Y".equals(row.optString("readFlag"));
        Cursor c = db.query(TB_MSG, new String[]{"readFlag"}, "userId=? and messageLineId=?", new String[]{userId, lineId}, null, null, null);
        boolean exists;
        try {
            exists = c.moveToFirst();
        } finally {
            c.close();
        }
        // An existing row is never set back to unread; it is only raised to read when refreshRead
        // is set and the server says read.
        if (exists) {
            if (refreshRead && serverRead) {
                ContentValues values = new ContentValues();
                values.put("readFlag", "Y");
                db.update(TB_MSG, values, "userId=? and messageLineId=?", new String[]{userId, lineId});
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("messageLineId", lineId);
        for (String field : MSG_FIELDS) {
            values.put(field, row.optString(field));
        }
        // A new row takes the server's read flag; anything other than "Y" counts as unread.
        values.put("readFlag", serverRead ? "Y" : "N");
        db.insert(TB_MSG, null, values);
    }

    private ArrayList<MessageBean> queryGroups(String userId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MessageBean> list = new ArrayList<>();
        Cursor c = db.query(TB_GROUP, null, "userId=?", new String[]{userId}, null, null, null);
        try {
            while (c.moveToNext()) {
                String orgId = c.getString(c.getColumnIndex("organizationId"));
                String code = c.getString(c.getColumnIndex("messageGroupCode"));
                MessageBean bean = new MessageBean();
                bean.setType(MessageBean.TYPE.IMFORMATION);
                bean.setMessageId(code);
                bean.setTitle(c.getString(c.getColumnIndex("messageGroupName")));
                bean.setOrganizationId(orgId);
                String[] args = {userId, orgId, code};
                // The latest message comes from ordering by date text and then line id, so equal
                // dates are split by the larger id.
                Cursor last = db.query(TB_MSG, new String[]{"title", "creationDate"},
                        "userId=? and organizationId=? and messageGroupCode=?", args, null, null,
                        "creationDate desc, messageLineId desc", "1");
                try {
                    if (last.moveToFirst()) {
                        bean.setSubTitle(last.getString(0));
                        bean.setTime(millis(last.getString(1)));
                    } else {
                        // A group with no stored message gets an empty subtitle, and its time is
                        // not set.
                        bean.setSubTitle("");
                    }
                } finally {
                    last.close();
                }
                // The unread badge counts the group's rows whose readFlag is 'N'.
                Cursor unread = db.rawQuery("select count(*) from " + TB_MSG
                        + " where userId=? and organizationId=? and messageGroupCode=? and readFlag='N'", args);
                try {
                    unread.moveToFirst();
                    bean.setUnReadNum(String.valueOf(unread.getInt(0)));
                } finally {
                    unread.close();
                }
                list.add(bean);
            }
        } finally {
            c.close();
        }
        Collections.sort(list, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean a, MessageBean b) {
                // Groups are sorted by last-message time, newest first.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    // ---- one group's messages ----

    /**
     * A page of the group's messages, newest first: the pageSize messages just older than
     * beforeLineId, or, with beforeLineId null, page pageIndex from the newest. The page is synced
     * from the server first (messages the device lacks are added). On the first page (null, 0) a
     * separator row (InformationDetailBean.newMessagesMark) follows the oldest unread message,
     * so it stands before the unread ones once the list is turned oldest first.
     */
    public void getMsgsByGroupCode(final String orgId, final String groupCode, final String beforeLineId,
                                   final int pageSize, final int pageIndex, final CallBack<ArrayList<InformationDetailBean>> callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String userId = SharedPreferenceUtils.getUserId();
                // Without an anchor the server is asked for every page up to the one requested.
                // With pageSize 20 and pageIndex 2 it asks for 60, so the offset read in queryPage
                // finds rows even when earlier pages were never fetched.
                int size = beforeLineId == null ? pageSize * (pageIndex + 1) : pageSize;
                // The arguments follow the constant's placeholders: group code, an optional
                // messageLineId parameter, size, then organisation id.
                String url = String.format(Locale.US, Constants.URL_GET_MSG_BEFORE_MSGLINEID,
                        encode(groupCode), beforeLineId == null ? "" : "&messageLineId=" + encode(beforeLineId), size, encode(orgId));
                JSONObject reply = OkHttpClientManager.getJson(url);
                if (reply != null && reply.optBoolean("success") && reply.optJSONArray("rows") != null) {
                    SQLiteDatabase db = getWritableDatabase();
                    JSONArray rows = reply.optJSONArray("rows");
                    db.beginTransaction();
                    try {
                        for (int i = 0; i < rows.length(); i++) {
                            // refreshRead is false, so a page sync leaves the read flags of stored
                            // messages alone.
                            saveMessage(db, userId, rows.optJSONObject(i), false);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                ArrayList<InformationDetailBean> page = queryPage(userId, orgId, groupCode, beforeLineId, pageSize, pageIndex);
                if (beforeLineId == null && pageIndex == 0) {
                    int oldestUnread = -1;
                    // The page is newest first, so the last unread index found is the oldest
                    // unread. For example, [unread, unread, read, unread, read] gives 3, and the
                    // marker goes in at 4, just after it.
                    for (int i = 0; i < page.size(); i++) {
                        if (!page.get(i).isRead()) {
                            oldestUnread = i;
                        }
                    }
                    if (oldestUnread >= 0) {
                        page.add(oldestUnread + 1, InformationDetailBean.newMessagesMark(page.get(oldestUnread).getMessageLineId()));
                    }
                }
                answer(callBack, page);
            }
        });
    }

    private ArrayList<InformationDetailBean> queryPage(String userId, String orgId, String groupCode, String beforeLineId,
                                                       int pageSize, int pageIndex) {
        SQLiteDatabase db = getReadableDatabase();
        String where = "userId=? and organizationId=? and messageGroupCode=?";
        ArrayList<String> args = new ArrayList<>();
        // A null organisation or group matches the empty string, as in setMsgReadByGroupCode.
        Collections.addAll(args, userId, orgId == null ? "" : orgId, groupCode == null ? "" : groupCode);
        String limit = String.valueOf(pageSize);
        if (beforeLineId != null) {
            String anchorDate = null;
            Cursor a = db.query(TB_MSG, new String[]{"creationDate"}, "userId=? and messageLineId=?",
                    new String[]{userId, beforeLineId}, null, null, null);
            try {
                if (a.moveToFirst()) {
                    anchorDate = a.getString(0);
                }
            } finally {
                a.close();
            }
            // An anchor the device does not hold gives an empty page.
            if (anchorDate == null) {
                return new ArrayList<>();
            }
            where += " and (creationDate<? or (creationDate=? and messageLineId<?))";
            Collections.addAll(args, anchorDate, anchorDate, beforeLineId);
        } else {
            // SQLite reads "offset,count": pageIndex 2 and pageSize 20 give "40,20".
            limit = (pageIndex * pageSize) + "," + pageSize;
        }
        ArrayList<InformationDetailBean> list = new ArrayList<>();
        Cursor c = db.query(TB_MSG, null, where, args.toArray(new String[0]), null, null,
                "creationDate desc, messageLineId desc", limit);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                try {
                    row.put("messageLineId", c.getString(c.getColumnIndex("messageLineId")));
                    for (String field : MSG_FIELDS) {
                        row.put(field, c.getString(c.getColumnIndex(field)));
                    }
                    row.put("readFlag", c.getString(c.getColumnIndex("readFlag")));
                } catch (JSONException e) {
                    // A row that fails to build as JSON is skipped.
                    continue;
                }
                list.add(detailBiz.parse(row));
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- read flags ----

    public void setMsgReadByMessageLineId(final String messageLineId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Changes only the device's flag for this message.
                ContentValues values = new ContentValues();
                values.put("readFlag", "Y");
                getWritableDatabase().update(TB_MSG, values, "userId=? and messageLineId=?",
                        new String[]{SharedPreferenceUtils.getUserId(), messageLineId});
            }
        });
    }

    public void setMsgReadByGroupCode(final String orgId, final String groupCode) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("readFlag", "Y");
                // Marks every stored message of the group read; null ids are matched as "", as in
                // queryPage.
                getWritableDatabase().update(TB_MSG, values, "userId=? and organizationId=? and messageGroupCode=?",
                        new String[]{SharedPreferenceUtils.getUserId(), orgId == null ? "" : orgId, groupCode == null ? "" : groupCode});
            }
        });
    }

    // ---- plumbing ----

    private <T> void answer(final CallBack<T> callBack, final T result) {
        // The callback runs on the main thread after the worker task ends.
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(result);
            }
        });
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as the empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not reached in practice.
            return value;
        }
    }

    private static long millis(String date) {
        // An empty or unparsable date gives 0, which sorts a group last in queryGroups.
        if (StringUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
