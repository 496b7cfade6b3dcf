/*
 * Stores the user's channel list in a SQLite table keyed by user and channel, behind one lazily
 * created helper. saveChannels rewrites the user's rows inside a transaction and compares
 * snapshots taken before and after, to report whether anything visible changed. getChannelMessages
 * turns the stored rows into message-page beans, newest first. updateChannelUnReadCountByChannelId
 * zeroes one channel's count locally and posts the read mark to the server. Every read and write
 * filters by the current user id from SharedPreferenceUtils, so several accounts share one table
 * without mixing.
 */
package com.zennomex.hrms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.bean.ChannelBean;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The logged-in user's channels kept on the device: name, icon, organisation, unread count and
 * last message, as i/api/corpMessage/queryMessageListAndUnreadMessage last gave them (see
 * Utils.getChannelData), with the unread counts the user has cleared since.
 */
public class ChannelDateBaseUtils extends SQLiteOpenHelper {
    private static final String TABLE = "tb_channel";
    private static ChannelDateBaseUtils helper;

    private ChannelDateBaseUtils(Context context) {
        super(context, "hrms_channel.db", null, 1);
    }

    /**
     * The helper is created on the first call from the application context; synchronized keeps
     * concurrent first calls from building two helpers.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new ChannelDateBaseUtils(Utils.getContext());
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per channel per user; SQLiteDatabase.insert returns -1
        // instead of throwing on a duplicate, so a channelId repeated in one reply keeps its first
        // row.
        db.execSQL("create table " + TABLE + "(userId text, channelId text, channelName text, channelIcon text, "
                + "organizationId text, unreadCount integer, lastTitle text, lastDate text, primary key(userId, channelId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the user's channels with the server's rows {channelId, channelName, channelIcon,
     * organizationId, unreadCount, lastMessage:{pushListTitle, creationDate}|null}. Returns
     * whether anything the messages page shows changed.
     */
    public static boolean saveChannels(JSONArray rows) throws JSONException {
        String userId = SharedPreferenceUtils.getUserId();
        // The snapshot is taken before the delete so the comparison sees the old rows.
        Map<String, String> before = snapshot(userId);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Delete and inserts share one transaction: if a row throws JSONException,
            // endTransaction runs without success, the old rows come back, and the exception
            // reaches the caller.
            db.delete(TABLE, "userId=?", new String[]{userId});
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONObject last = row.optJSONObject("lastMessage");
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("channelId", row.optString("channelId"));
                values.put("channelName", row.optString("channelName"));
                values.put("channelIcon", row.optString("channelIcon"));
                values.put("organizationId", row.optString("organizationId"));
                values.put("unreadCount", row.optInt("unreadCount"));
                // A channel without a lastMessage stores empty strings for title and date.
                values.put("lastTitle", last == null ? "" : last.optString("pushListTitle"));
                values.put("lastDate", last == null ? "" : last.optString("creationDate"));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The maps are compared by channelId and the joined fields. For example, only an unread
        // count moving from 2 to 0 changes one string, so the result is true; the same rows in
        // another order give equal maps, so the result is false.
        return !snapshot(userId).equals(before);
    }

    private static Map<String, String> snapshot(String userId) {
        Map<String, String> map = new HashMap<>();
        for (ChannelBean c : query(userId)) {
            // All shown fields are joined with newlines into one value per channel, so a change to
            // any field changes the value.
            map.put(c.getChannelId(), c.getChannelName() + "\n" + c.getChannelIcon() + "\n" + c.getOrganizationId()
                    + "\n" + c.getUnReadCount() + "\n" + c.getLastMessageTitle() + "\n" + c.getLastMessageDate());
        }
        return map;
    }

    private static ArrayList<ChannelBean> query(String userId) {
        ArrayList<ChannelBean> list = new ArrayList<>();
        // Sorting the date text descending matches time order for "yyyy-MM-dd HH:mm:ss" strings;
        // empty dates sort last.
        Cursor c = db().query(TABLE, null, "userId=?", new String[]{userId}, null, null, "lastDate desc");
        try {
            while (c.moveToNext()) {
                list.add(new ChannelBean(c.getString(c.getColumnIndex("channelId")), c.getString(c.getColumnIndex("channelName")),
                        c.getString(c.getColumnIndex("channelIcon")), c.getString(c.getColumnIndex("organizationId")),
                        c.getInt(c.getColumnIndex("unreadCount")), c.getString(c.getColumnIndex("lastTitle")),
                        c.getString(c.getColumnIndex("lastDate"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The user's channels as rows of the messages page (type CHANNEL, messageId = channelId, the
     * channel in getChannelBean), newest message first.
     */
    public static ArrayList<MessageBean> getChannelMessages() {
        ArrayList<MessageBean> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (ChannelBean channel : query(SharedPreferenceUtils.getUserId())) {
            MessageBean bean = new MessageBean();
            bean.setType(MessageBean.TYPE.CHANNEL);
            bean.setMessageId(channel.getChannelId());
            bean.setTitle(channel.getChannelName());
            bean.setSubTitle(channel.getLastMessageTitle());
            bean.setImgUrl(channel.getChannelIcon());
            bean.setOrganizationId(channel.getOrganizationId());
            bean.setUnReadNum(String.valueOf(channel.getUnReadCount()));
            // A missing or unparsable date leaves time at 0.
            long time = 0;
            if (!StringUtils.isEmpty(channel.getLastMessageDate())) {
                try {
                    time = format.parse(channel.getLastMessageDate()).getTime();
                } catch (ParseException e) {
                    time = 0;
                }
            }
            bean.setTime(time);
            bean.setChannelBean(channel);
            list.add(bean);
        }
        return list;
    }

    /**
     * The user has opened the channel: its unread count becomes 0 here, and the server is told
     * (i/api/corpMessage/setChannelMessageRead {channelId}) so the next refresh agrees.
     */
    public static void updateChannelUnReadCountByChannelId(String channelId) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        // The local count is zeroed before the post, so the page shows 0 whatever the server
        // answers; the post is sent with no callback.
        db().update(TABLE, values, "userId=? and channelId=?", new String[]{SharedPreferenceUtils.getUserId(), channelId});
        // JSONObject.quote escapes the id inside the hand-built body.
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_SET_CHANNEL_MESSAGE_READ, "POST",
                SharedPreferenceUtils.getToken(), "{\"channelId\":" + JSONObject.quote(channelId) + "}"), null);
    }
}
