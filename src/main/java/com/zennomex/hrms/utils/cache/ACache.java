/*
 * Stores strings or serializable values as files in an "ACache" folder under the cache directory,
 * each file starting with an absolute expiry time in milliseconds. get hands out one shared
 * instance per folder; put writes the deadline and then the object, and getAsObject reads the
 * deadline first, deleting the file and returning null once it has passed.
 */
package com.zennomex.hrms.utils.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache under the app's cache folder. Each entry may carry a lifetime in seconds;
 * an expired entry reads as missing and is deleted.
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // File.equals compares paths, so the shared instance is replaced only when the context's
        // cache folder differs.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        dir.mkdirs();
        // A negative lifetime never expires. For example, saveTime 60 at time T gives T + 60000,
        // and the 1000L widens to long before multiplying.
        long deadline = saveTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write deletes the file, so a half-written entry is not read back later.
            file(key).delete();
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A deadline of T + 60000 read at T + 60001 has passed, so the entry is removed and
            // reads as missing.
            if (in.readLong() < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            // Any other read error, such as a corrupt file, reads as missing but leaves the file
            // in place.
            return null;
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Keys with equal hashCode values map to the same file.
     */
    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
