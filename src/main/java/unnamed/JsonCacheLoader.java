/*
 * Loads one JSON document per loader through a single named cache file and turns it into T with
 * the subclass's parseJson. A network response with status 1 is written to the cache and parsed,
 * and a response with status 0 yields null. Anything else uses the cached file. Context and cache
 * name are fixed at construction, and validateNames checks them before each load.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import org.json.JSONObject;

public abstract class JsonCacheLoader<T> {

    private Context context;
    private String cacheName;

    JsonCacheLoader(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
    }

    public T load(String url) {
        // Passes isForceReload as false, so the network branch can run when its other conditions
        // hold.
        return loadData(url, false);
    }

    /**
     * Fetches from the network only when the cache has expired and a network is available,
     * otherwise falls back to the cached copy.
     */
    @WorkerThread
    private T loadData(String url, boolean isForceReload) {
        validateNames();
        long lastModified = JsonCache.getCacheLastModified(context, cacheName);
        // The TTL defaults to 0 when none is stored, which makes any existing cache count as
        // expired. For example, a file written 5 s ago gives 5000 >= 0.
        long ttl = RequestTtlPrefs.getTtl(context, 0);
        boolean isCacheExpired = lastModified <= 0
                || System.currentTimeMillis() - lastModified >= ttl;
        boolean isNetworkAvailable = NetworkChecker.isNetworkAvailable(context);
        JSONObject json;
        if (!isForceReload && isCacheExpired && isNetworkAvailable) {
            json = JsonCache.loadJsonFromUrl(url);
            if (json != null) {
                // optInt yields 0 when status is missing, so a response without a status field
                // returns null rather than falling back to the cache. Values other than 0 or 1
                // fall through to the cache.
                int status = json.optInt("status");
                if (status == 1) {
                    cacheJson(json);
                    return parseJson(json);
                } else if (status == 0) {
                    return null;
                }
            }
        }
        // Reached when the cache is fresh, no network is available, or the response was null or
        // had another status. parseJson receives null when the cache file is missing or
        // unparsable, so implementations must accept a null argument.
        json = JsonCache.loadJsonFromCache(context, cacheName);
        return parseJson(json);
    }

    protected void saveCache(String json) {
        if (context != null && json != null && cacheName != null) {
            JsonCache.writeCacheFile(context, json, cacheName);
        }
    }

    protected void cacheJson(JSONObject json) {
        if (json != null) {
            saveCache(json.toString());
        }
    }

    private void validateNames() {
        if (cacheName == null || context == null) {
            // Thrown before any I/O, so a loader built with a null context or name fails on its
            // first load.
            throw new NullPointerException("cacheName or context must be not null");
        }
    }

    @Nullable
    protected abstract T parseJson(JSONObject json);

}
