/*
 * One shared instance holds the location client, the set of tracked note numbers and the list of
 * starts still waiting for an answer. startLocation adds numbers and a pending start, then starts
 * or restarts the client. Each fix reaches onLocationChanged, which posts the whole set in
 * report() and passes the server's reply to the waiting starts through answer(). stopLocation
 * removes numbers and, once none are left, stops the client and fails any starts still waiting. A
 * failed fix or report drops the numbers of the starts it fails, and stops the client if that
 * leaves none.
 */
package com.zennomex.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;

/**
 * Reports the device's position for the shipping notes (waybills) a web page is tracking: while
 * at least one note is tracked, the location client runs in interval mode and each fix is posted
 * to i/api/shippingNote/location {shippingNoteNumbers, latitude, longitude, address, locationTime}.
 * A start answers once its first fix has reached the server; a stop answers at once.
 * Each shipping note is an object with a "shippingNoteNumber".
 */
public class LocationUtils implements AMapLocationListener {
    /** Time between two reports. */
    private static final long INTERVAL = 60 * 1000;
    private static final String TAG = "LocationUtils";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LocationUtils instance;

    /**
     * Null until init; it is made once from the application context, so later calls from any
     * Activity reuse it.
     */
    private AMapLocationClient client;
    /** Tracked notes' numbers. */
    private final Set<String> notes = new LinkedHashSet<>();
    /** Starts waiting for their first report, with the notes they added. */
    private final List<PendingStart> pending = new ArrayList<>();

    /**
     * Pairs a start's callback with its own numbers, so a failed start can remove just those
     * numbers.
     */
    private static class PendingStart {
        final LocationCallback callback;
        final List<String> numbers;

        PendingStart(LocationCallback callback, List<String> numbers) {
            this.callback = callback;
            this.numbers = numbers;
        }
    }

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * Returns early once the client exists, so the options and listener are set only on the first
     * call. In interval mode with addresses, fixes keep arriving every INTERVAL, each with an
     * address, until the client is stopped.
     */
    public void init(Context context) {
        if (client != null) {
            return;
        }
        client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationOption(new AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setOnceLocation(false)
                .setInterval(INTERVAL)
                .setNeedAddress(true));
        client.setLocationListener(this);
    }

    public void startLocation(Activity activity, JSONArray shippingNotes, LocationCallback callback) {
        init(activity);
        // The list is checked before anything changes, and so is the permission, so a rejected
        // start leaves the tracked set and the client as they were.
        List<String> numbers = numbers(shippingNotes);
        if (numbers == null) {
            callback.onError("every shipping note needs a shippingNoteNumber");
            return;
        }
        // Either fine or coarse permission is enough; this only reads the grant and never asks the
        // user.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onError("no location permission");
            return;
        }
        // notes is a set, so a number already tracked is not added twice, yet the new start still
        // waits for the next report.
        notes.addAll(numbers);
        pending.add(new PendingStart(callback, numbers));
        if (client.isStarted()) {
            // The next report would come an interval later: restart so this start gets one now.
            client.stopLocation();
        }
        client.startLocation();
    }

    /**
     * Works without init; the activity is not read.
     */
    public void stopLocation(Activity activity, JSONArray shippingNotes, LocationCallback callback) {
        List<String> numbers = numbers(shippingNotes);
        if (numbers == null) {
            callback.onError("every shipping note needs a shippingNoteNumber");
            return;
        }
        List<String> unknown = new ArrayList<>();
        for (String number : numbers) {
            // remove returns false for a number not tracked, and that number is collected for the
            // error. The other numbers are still removed, so a stop can succeed in part.
            if (!notes.remove(number)) {
                unknown.add(number);
            }
        }
        // The client stops only when the last number goes, and starts still waiting at that moment
        // fail with "stopped".
        if (notes.isEmpty() && client != null) {
            client.stopLocation();
            failPending("stopped");
        }
        // For example, stopping A and B while only A is tracked removes A and fails with "not
        // being located: B".
        if (unknown.isEmpty()) {
            callback.onSuccess();
        } else {
            callback.onError("not being located: " + TextUtils.join(", ", unknown));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes that arrive after every note has been stopped are ignored.
        if (notes.isEmpty()) {
            return;
        }
        // A failed fix fails only the starts waiting now. Numbers of starts already answered stay
        // tracked, and the client keeps running for the next interval.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            String info = location == null ? "no location" : location.getErrorInfo();
            LogUtils.e(TAG, "location failed: " + info);
            failPending(info);
            return;
        }
        report(location);
    }

    private void report(AMapLocation location) {
        // The waiting starts are copied and pending is cleared before the post, so starts made
        // while the request is in flight wait for the next fix rather than this reply.
        final List<PendingStart> waiting = new ArrayList<>(pending);
        pending.clear();
        JSONObject body = new JSONObject();
        try {
            JSONArray numbers = new JSONArray();
            // Every tracked number goes into each report, not only those of the waiting starts;
            // the LinkedHashSet keeps them in the order they were first added.
            for (String number : notes) {
                numbers.put(number);
            }
            body.put("shippingNoteNumbers", numbers);
            body.put("latitude", location.getLatitude());
            body.put("longitude", location.getLongitude());
            body.put("address", location.getAddress());
            // The fix's own time in milliseconds, formatted in the device's default time zone.
            body.put("locationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime())));
        } catch (JSONException e) {
            return;
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean("i/api/shippingNote/location", "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                answer(waiting, "report failed: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String error;
                try {
                    JSONObject reply = new JSONObject(response);
                    // The reply needs success true; a missing flag counts as a refusal, and its
                    // message, or "report refused" if it has none, becomes the error.
                    error = reply.optBoolean("success") ? null : reply.optString("message", "report refused");
                } catch (JSONException e) {
                    // A reply that is not a JSON object fails every waiting start.
                    error = "bad reply";
                }
                answer(waiting, error);
            }
        });
    }

    /** error null: the starts succeeded; else their notes are dropped and they fail. */
    private void answer(List<PendingStart> starts, String error) {
        for (PendingStart start : starts) {
            if (error == null) {
                start.callback.onSuccess();
            } else {
                for (String number : start.numbers) {
                    notes.remove(number);
                }
                start.callback.onError(error);
            }
        }
        // Only a failure stops the client, and only when it left no notes; a success keeps the
        // interval reports going.
        if (error != null && notes.isEmpty()) {
            client.stopLocation();
        }
    }

    private void failPending(String error) {
        // The callbacks run on a snapshot, so a callback that calls startLocation again adds to
        // the cleared pending list rather than the one being walked.
        List<PendingStart> waiting = new ArrayList<>(pending);
        pending.clear();
        answer(waiting, error);
    }

    /** The notes' numbers, or null when one lacks it. */
    private static List<String> numbers(JSONArray shippingNotes) {
        // An empty array counts as invalid, so a start or stop with no notes fails.
        if (shippingNotes.length() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < shippingNotes.length(); i++) {
            JSONObject note = shippingNotes.optJSONObject(i);
            // An entry that is not an object, or that lacks the key, gives an empty number, and
            // one bad entry rejects the whole array; [{"shippingNoteNumber":"A"}, {}] yields null.
            String number = note == null ? "" : note.optString("shippingNoteNumber");
            if (StringUtils.isEmpty(number)) {
                return null;
            }
            list.add(number);
        }
        return list;
    }
}
