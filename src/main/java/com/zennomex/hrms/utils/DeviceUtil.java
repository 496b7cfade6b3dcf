/*
 * Static lookups of build constants, the Android ID and display metrics, all taken through the
 * application context from Utils.getContext. Widths and heights are in pixels of the current
 * display metrics.
 */
package com.zennomex.hrms.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.zennomex.hrms.BuildConfig;

/**
 * Facts about this device and this build.
 */
public class DeviceUtil {

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's own id (the IMEI is not readable without a phone permission). */
    public static String getDeviceImei() {
        // ANDROID_ID is a per-device value from system settings, and it changes on factory reset;
        // null becomes "".
        String id = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getWindowHeight() {
        return metrics().heightPixels;
    }

    public static int getDeviceWidth() {
        return metrics().widthPixels;
    }

    public static String getDeviceDpi() {
        // density is a scale factor (1.0 means 160 dpi), not the dpi itself.
        return String.valueOf(metrics().density);
    }

    public static boolean isMiui() {
        // Compares the manufacturer string only, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name and returns 0 when the
        // system has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics() {
        return Utils.getContext().getResources().getDisplayMetrics();
    }
}
