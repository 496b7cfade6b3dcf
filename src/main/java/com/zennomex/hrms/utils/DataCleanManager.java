/*
 * Clears the app's preferences, empties its cache and files directories while keeping the
 * directories themselves, and deletes every database the context lists. Failed deletions are
 * ignored.
 */
package com.zennomex.hrms.utils;

import android.content.Context;

import java.io.File;

/**
 * Wipes what the app keeps on the device.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        SharedPreferenceUtils.clearSharedPreference();
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getFilesDir());
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A directory's contents are emptied first because File.delete removes only an empty
            // directory.
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
