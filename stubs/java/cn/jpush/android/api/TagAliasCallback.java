// Stand-in for the JPush push SDK (cn.jpush.android.api), written from this app's calls: the answer to setAlias/setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success
     * @param alias        the alias now recorded
     * @param tags         the tags now recorded
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
