/*
 * Error-level logging, either under the caller's tag or the shared "hrms" tag; String.valueOf
 * turns a null message into "null".
 */
package com.zennomex.hrms.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "hrms";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
