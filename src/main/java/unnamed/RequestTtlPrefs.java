/*
 * Stores and reads a single request TTL in a private SharedPreferences file. JsonCacheLoader
 * compares it with a System.currentTimeMillis difference, so it is in milliseconds. With a null
 * context, getTtl returns the default and setTtl returns false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RequestTtlPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mad-support__preferences", Context.MODE_PRIVATE);
    }

    static long getTtl(Context context, long defaultTtl) {
        if (context == null) return defaultTtl;
        return getPrefs(context).getLong("key_request_ttl", defaultTtl);
    }

    public static boolean setTtl(Context context, long newTtl) {
        if (context == null) return false;
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed straight back to the caller.
        return getPrefs(context).edit().putLong("key_request_ttl", newTtl).commit();
    }

}
