package com.zennomex.hrms;

import android.os.Looper;

import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: a fresh backend stand-in that the app is pointed at, and a wait that keeps the main
 * looper running while the app's requests come back.
 */
public class Backend {

    public static BackendServer start() {
        SharedPreferenceUtils.clearSharedPreference();
        BackendServer server = BackendServer.start(0);
        SharedPreferenceUtils.putString(OkHttpClientManager.KEY_BASE_URL, server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
