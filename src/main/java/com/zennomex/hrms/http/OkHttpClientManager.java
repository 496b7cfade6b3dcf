/*
 * Wraps one shared OkHttp client for JSON, form, multipart and download calls, both queued and on
 * the calling thread. The queued JSON, form and upload calls go through deliver, and downloads use
 * their own callback. Both read the reply on OkHttp's background thread, close the response, and
 * pass either the text or the exception to postResponse or postError. Those two re-post onto the
 * main-looper handler, so the caller's callback runs on the UI thread. request() is the shared
 * builder that resolves the path and adds the bearer header, so the get and post methods only pick
 * the verb and the body.
 */
package com.zennomex.hrms.http;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zennomex.hrms.BuildConfig;
import com.zennomex.hrms.utils.HttpUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one HTTP client of the app. Paths are relative to the base URL (the SharedPreferences entry
 * "base_url", else BuildConfig.BASEURL); a request with a token carries "Authorization: Bearer".
 * Callbacks arrive on the main thread. A reply with a body is handed to onResponse whatever its
 * status below 500 (callers read the error fields); network failures and 5xx go to onError.
 * A reply that is not 2xx also goes to HttpUtils.checkTokenStatus (expired token or 503: login).
 */
public class OkHttpClientManager {
    /**
     * Preference key read by getBaseUrl on each request, so a new value there redirects every
     * later relative path without a restart.
     */
    public static final String KEY_BASE_URL = "base_url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Created once and reused for all calls, so they share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Bound to the main looper; postError and postResponse use it to move callbacks off OkHttp's
     * worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Whatever T is declared, onResponse is handed a String: the body text, or the file path for
     * downloads.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Call call, Exception e);

        public abstract void onResponse(T response);
    }

    public static String getBaseUrl() {
        return SharedPreferenceUtils.getString(KEY_BASE_URL, BuildConfig.BASEURL);
    }

    /**
     * Keeps a full http or https URL as it is and otherwise joins base and path by plain
     * concatenation: base "B/" with path "x" gives "B/x". No slash is added or removed, so the
     * base and the path must agree on it.
     */
    public static String absolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : getBaseUrl() + url;
    }

    /**
     * A token that StringUtils reports as empty adds no Authorization header.
     */
    private static Request.Builder request(HttpInfoBean info) {
        Request.Builder builder = new Request.Builder().url(absolute(info.getUrl()));
        if (!StringUtils.isEmpty(info.getToken())) {
            builder.header("Authorization", "Bearer " + info.getToken());
        }
        return builder;
    }

    public static void getAsyn(HttpInfoBean info, ResultCallback callback) {
        deliver(request(info).get().build(), callback);
    }

    public static void postAsyn(HttpInfoBean info, ResultCallback callback) {
        // A null body becomes an empty JSON payload, so RequestBody.create always gets a string.
        String body = info.getBody() == null ? "" : info.getBody();
        deliver(request(info).post(RequestBody.create(JSON, body)).build(), callback);
    }

    /** Posts the body as form fields ("a=1&b=2", the values URL-encoded by the caller). */
    public static void postFormAsyn(HttpInfoBean info, ResultCallback callback) {
        deliver(request(info).post(RequestBody.create(FORM, info.getBody())).build(), callback);
    }

    /** A GET on the calling (worker) thread; the caller closes the response. */
    public static Response execute(HttpInfoBean info) throws IOException {
        // Blocks until the reply arrives, so it must not run on the main thread. Unlike the queued
        // path, HttpUtils.checkTokenStatus is not called here.
        return CLIENT.newCall(request(info).get().build()).execute();
    }

    /** A GET with the saved token on the calling (worker) thread: the JSON reply, or null. */
    public static JSONObject getJson(String path) {
        // Without a saved token no request is made and null is returned.
        String token = SharedPreferenceUtils.getToken();
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        // try-with-resources closes the response on every path, including a parse failure.
        try (Response response = execute(new HttpInfoBean(path, "GET", token, ""))) {
            // A non-2xx status, an I/O failure and malformed JSON all give null, so the caller
            // cannot tell them apart.
            return response.isSuccessful() ? new JSONObject(response.body().string()) : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Posts the bitmap as a JPEG file part named "file". */
    public static void uploadImage(String url, Headers headers, Bitmap bitmap, ResultCallback callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory before the upload starts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        // Uses the caller's headers as given instead of request(), so a bearer token is sent only
        // if those headers already carry one.
        deliver(new Request.Builder().url(absolute(url)).headers(headers).post(body).build(), callback);
    }

    /** Saves the image under <external storage>/hmap/<name>; onResponse gets the file's path. */
    public static void downloadImage(String url, final String name, final ResultCallback callback) {
        CLIENT.newCall(new Request.Builder().url(absolute(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException, so it reaches onError
                    // through the same catch as a write failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(Environment.getExternalStorageDirectory(), "hmap");
                    // The result of mkdirs is not checked; a folder that already exists is fine.
                    dir.mkdirs();
                    File file = new File(dir, name);
                    Utils.writeFile(response.body().byteStream(), file);
                    postResponse(callback, file.getAbsolutePath());
                } catch (IOException e) {
                    postError(callback, call, e);
                } finally {
                    // Closed in finally, so the connection is released on success and on every
                    // error.
                    response.close();
                }
            }
        });
    }

    private static void deliver(Request request, final ResultCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read fully here, on OkHttp's thread, because a response body can
                    // be consumed only once and not after close.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // Runs on the background thread before the callback is posted, for every
                        // non-2xx reply, 5xx included.
                        HttpUtils.checkTokenStatus(response.code(), body);
                    }
                    // Example: a 404 with a JSON error body goes to onResponse, while a 502 goes
                    // to onError with "HTTP 502".
                    if (response.code() >= 500) {
                        postError(callback, call, new IOException("HTTP " + response.code()));
                    } else {
                        postResponse(callback, body);
                    }
                } catch (IOException e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(final ResultCallback callback, final Call call, final Exception e) {
        // A null callback makes the call fire-and-forget.
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    /**
     * The raw ResultCallback is called with a String, hence the suppressed unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private static void postResponse(final ResultCallback callback, final String body) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }
}
