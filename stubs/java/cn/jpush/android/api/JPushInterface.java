// Stand-in for the JPush push SDK (cn.jpush.android.api), written from this app's calls: records alias and tags, toggles a stopped flag and answers the callback.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static boolean stopped;

    private JPushInterface() {
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
        }
        answer(callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            tags = newTags == null ? Collections.<String>emptySet()
                    : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        }
        answer(callback);
    }

    /** Answers on the main thread with code 0 and what is recorded now. */
    private static void answer(final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final String currentAlias;
        final Set<String> currentTags;
        synchronized (JPushInterface.class) {
            currentAlias = alias;
            currentTags = tags;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, currentAlias, currentTags);
            }
        });
    }
}
