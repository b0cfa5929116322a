/*
 * Stand-in for JPush's TagAliasCallback: told the outcome of setting an alias (0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int returnCode, String alias, Set<String> tags);
}
