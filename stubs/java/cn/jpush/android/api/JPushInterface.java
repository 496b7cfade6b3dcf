// Stand-in for the JPush push SDK (cn.jpush.android.api), written from this app's calls: records alias and tags and answers the callback.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags;
        answer(callback);
    }

    /** Answers on the main thread with code 0 and what is recorded now. */
    private static void answer(final TagAliasCallback callback) {
        final String currentAlias = alias;
        final Set<String> currentTags = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, currentAlias, currentTags);
            }
        });
    }
}
