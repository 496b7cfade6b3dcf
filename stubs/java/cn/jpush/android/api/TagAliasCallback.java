// Stand-in for the JPush push SDK (cn.jpush.android.api), written from this app's calls: the answer to setAlias/setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 on success; alias and tags as now recorded. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
