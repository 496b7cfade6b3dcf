/*
 * Static helpers used across screens: resources and layouts through the application context,
 * main-thread posting, date labels, and device checks. Two background syncs live here as well. One
 * is the splash advertisement, which saveAdsPicture writes and getSavedAds reads back through one
 * preference key; the other is the channel list (getChannelData). The date helpers parse with the
 * device locale and label through getTimeDescribe, which counts calendar days rather than 24-hour
 * spans.
 */
package com.zennomex.hrms.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.database.ChannelDateBaseUtils;
import com.zennomex.hrms.global.HrmsApplication;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.MulReSendMsgActivity;

import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Static helpers shared by the screens.
 */
public class Utils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** SharedPreferences key of the saved splash advertisement (AdsBean as JSON). */
    private static final String KEY_SPLASH_ADS = "splash_ads";

    public static Context getContext() {
        return HrmsApplication.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(getContext()).inflate(layoutId, root, attachToRoot);
    }

    /** Runs on the main thread: at once when already there, else posted. */
    public static void runOnUiThread(Runnable runnable) {
        // Running inline when already on the main thread keeps the runnable in step with the
        // caller's next lines; posting would defer it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isFileExist(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    public static int dp2px(float dp) {
        // Adds 0.5 before truncating to round to nearest: 10dp at density 2.75 is 27.5 + 0.5,
        // which gives 28px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static String getUserId() {
        return SharedPreferenceUtils.getUserId();
    }

    /** The server's root: the base URL without its last path part ("http://h/hmap-back/" gives "http://h"). */
    public static String getPreFromBaseUrl() {
        String base = OkHttpClientManager.getBaseUrl();
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed.substring(0, trimmed.lastIndexOf('/'));
    }

    /** true when another app's screen is in front of ours */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task only; with no task listed the method answers false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            return top != null && !top.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    public static boolean isRoot() {
        // Checks a few fixed locations only; an su file existing at any one of them returns true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllPermissionGranted(int[] grantResults) {
        // An empty result array, which the platform delivers when the request is cancelled, counts
        // as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The SIM's carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public static int getProvidersName() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (StringUtils.isEmpty(operator)) {
            return 0;
        }
        // String.matches must match the whole operator code, so a longer code that begins the same
        // way falls through to 0.
        if (operator.matches("4600[0247]|46008")) {
            return 1;
        }
        if (operator.matches("4600[169]")) {
            return 2;
        }
        if (operator.matches("4600[35]|46011")) {
            return 3;
        }
        return 0;
    }

    public static boolean isFingerprintEnable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // True only when the sensor is present and at least one fingerprint is enrolled.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** "一小时", "三小时", "当天有效", "本月有效", "永久有效" as the server's expiry codes. */
    public static String getExpireType(String text) {
        if ("一小时".equals(text)) {
            return "1H";
        } else if ("三小时".equals(text)) {
            return "3H";
        } else if ("当天有效".equals(text)) {
            return "24H";
        } else if ("本月有效".equals(text)) {
            return "1M";
        }
        // Any other text, including null and "永久有效", maps to "L".
        return "L";
    }

    /** A list time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    public static String getTimeDescribe(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Compares midnights, so 23:50 yesterday against 00:10 today counts as 1 day ("昨天")
        // although only 20 minutes apart. A future time gives a negative count and falls through
        // to the year test.
        int days = daysBetween(then, now);
        if (days == 0) {
            return format(time, "HH:mm");
        } else if (days == 1) {
            return "昨天";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(time, "MM-dd");
        }
        return format(time, "yyyy-MM-dd");
    }

    public static String getTimeRecentDescribe(String date, String pattern) {
        Date d = parse(date, pattern);
        return d == null ? "" : getTimeDescribe(d.getTime());
    }

    /** As getTimeRecentDescribe, with the time of day after any day part. */
    public static String getTimeRecentDescribeWithTime(String date, String pattern) {
        Date d = parse(date, pattern);
        if (d == null) {
            return "";
        }
        String day = getTimeDescribe(d.getTime());
        String time = format(d.getTime(), "HH:mm");
        // getTimeDescribe already gives "HH:mm" for today, so this test avoids "10:30 10:30";
        // yesterday gives "昨天 10:30".
        return day.equals(time) ? time : day + " " + time;
    }

    public static String getMyTime(String date, String pattern) {
        Date d = parse(date, pattern);
        return d == null ? "" : format(d.getTime(), "HH:mm");
    }

    public static String getDate(String date, String pattern) {
        Date d = parse(date, pattern);
        return d == null ? "" : format(d.getTime(), "yyyy-MM-dd");
    }

    /**
     * Fetches the splash advertisement (i/api/getBannerOrSplash?showType=splash, the row with the
     * lowest sort) on a worker thread and saves its picture as <filesDir>/ads/splash.img for the
     * next start (see getSavedAds). With no splash advertisement the saved one is removed.
     */
    public static void saveAdsPicture() {
        // The directory is resolved on the calling thread; the request and download run on the new
        // thread.
        final File dir = new File(getContext().getFilesDir(), "ads");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no reply the previously saved advertisement is left as it was.
                JSONObject reply = OkHttpClientManager.getJson("i/api/getBannerOrSplash?showType=splash");
                if (reply == null) {
                    return;
                }
                try {
                    JSONArray rows = reply.optJSONArray("rows");
                    JSONObject chosen = null;
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Rows without a picUrl are skipped, and among the rest the smallest sort
                        // wins. The strict comparison keeps the first row on ties, and a missing
                        // sort reads as 0. For example, sorts 3, 1, 1 pick the second row.
                        if (!StringUtils.isEmpty(row.optString("picUrl"))
                                && (chosen == null || row.optInt("sort") < chosen.optInt("sort"))) {
                            chosen = row;
                        }
                    }
                    File picture = new File(dir, "splash.img");
                    // An answer with no usable row clears both the file and the preference, so
                    // getSavedAds then returns null.
                    if (chosen == null) {
                        picture.delete();
                        SharedPreferenceUtils.putString(KEY_SPLASH_ADS, "");
                        return;
                    }
                    AdsBean ads = AdsBean.fromJson(chosen);
                    dir.mkdirs();
                    // The picture is downloaded into a separate part file and renamed only when
                    // complete, so a download that fails midway leaves the previous picture and
                    // preference in place.
                    File part = new File(dir, "splash.part");
                    // try-with-resources closes the response, and with it the body stream, even
                    // when the copy throws.
                    try (Response response = OkHttpClientManager.execute(new HttpInfoBean(ads.getPicUrl(), "GET", ""))) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        writeFile(response.body().byteStream(), part);
                    }
                    // If the rename fails, the part file is discarded and the preference keeps its
                    // earlier value.
                    if (!part.renameTo(picture)) {
                        part.delete();
                        return;
                    }
                    // The stored path is what getSavedAds checks for existence before returning
                    // the advertisement.
                    ads.setPicturePath(picture.getAbsolutePath());
                    SharedPreferenceUtils.putString(KEY_SPLASH_ADS, new Gson().toJson(ads));
                } catch (IOException | JSONException e) {
                    // Errors are only logged; the thread ends and nothing retries.
                    LogUtils.e("Utils", "splash advertisement not saved: " + e);
                }
            }
        }, "save-ads").start();
    }

    /** Copies the stream (left open) into the file. */
    public static void writeFile(InputStream in, File file) throws IOException {
        // Only the output stream is closed here; the input stays open for the caller to close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /** The splash advertisement saved by saveAdsPicture, or null when there is none. */
    public static AdsBean getSavedAds() {
        String json = SharedPreferenceUtils.getString(KEY_SPLASH_ADS, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            AdsBean ads = AdsBean.fromJson(new JSONObject(json));
            // A preference that names a picture no longer on disk yields null.
            return isFileExist(ads.getPicturePath()) ? ads : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Refreshes the user's channels and their unread counts from the server
     * (i/api/corpMessage/queryMessageListAndUnreadMessage) into ChannelDateBaseUtils. Answers on
     * the main thread: true when the stored channels changed, false when not or when the server
     * refused; onError when the server can't be had.
     */
    public static void getChannelData(final OkHttpClientManager.ResultCallback<Boolean> callback) {
        HttpInfoBean info = new HttpInfoBean(Constants.URL_QUERY_MESSAGE_LIST_AND_UNREAD_MESSAGE, "GET",
                SharedPreferenceUtils.getToken(), "");
        OkHttpClientManager.getAsyn(info, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                boolean changed = false;
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray rows = reply.optJSONArray("rows");
                    // A reply without success set to true, or without rows, reports false and
                    // leaves the stored channels untouched.
                    if (reply.optBoolean("success") && rows != null) {
                        changed = ChannelDateBaseUtils.saveChannels(rows);
                    }
                } catch (JSONException e) {
                    // Malformed JSON reaches onError with a null Call.
                    callback.onError(null, e);
                    return;
                }
                callback.onResponse(changed);
            }
        });
    }

    /** Offers a rich message (title, content, link, image, extra JSON) for forwarding to a chat. */
    public static void shareRichMessage(Activity activity, String title, String content, String url,
                                        String imgUrl, String extraJson) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes a key whose value is null, so missing fields are left out of
            // the message rather than stored as null.
            json.put("title", title).put("content", content).put("url", url).put("imgUrl", imgUrl).put("extra", extraJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ArrayList<MessageContent> messages = new ArrayList<>();
        messages.add(new RichContentMessage(json.toString().getBytes(Charset.forName("UTF-8"))));
        MulReSendMsgActivity.startActivity(activity, messages);
    }

    private static int daysBetween(Calendar from, Calendar to) {
        // Clones keep the callers' calendars unchanged; both copies are truncated to midnight
        // before subtracting.
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Whole days between the two midnights: 14:00 on the 3rd against 09:00 on the 5th gives 2.
        return (int) ((b.getTimeInMillis() - a.getTimeInMillis()) / (24L * 3600 * 1000));
    }

    private static Date parse(String date, String pattern) {
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        try {
            // A fresh formatter on each call, as SimpleDateFormat holds mutable state. parse reads
            // from the start of the text and ignores anything left after a match; unparseable text
            // gives null, which callers turn into "".
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
