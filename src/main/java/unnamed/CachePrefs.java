/*
 * Reads and writes three numbers in the default SharedPreferences: "cache_ttl", "promo_app_ttl"
 * and "splash_ad_index". Each getter returns def when context is null. The setters apply different
 * acceptance rules.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class CachePrefs {
  public static long getCacheTtl(Context context, long def) {
    if (context != null) {
      return PreferenceManager.getDefaultSharedPreferences(context).getLong("cache_ttl", def);
    }
    return def;
  }

  public static boolean setCacheTtl(Context context, long ttl) {
    boolean saved = false;
    // The stored value is read with default 1000, and a write happens only when both values are
    // positive and differ. With nothing stored, setting 1000 is skipped as unchanged, while 5000
    // is committed; 0 or negative is never saved.
    long existingTtl = getCacheTtl(context, 1000);
    if (context != null
        && existingTtl > 0
        && ttl > 0
        && ttl != existingTtl
    ) {
      saved = PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putLong("cache_ttl", ttl)
          .commit();
    }
    return saved;
  }


  public static long getPromoAppTtl(Context context, long def) {
    if (context != null) {
      return PreferenceManager.getDefaultSharedPreferences(context).getLong("promo_app_ttl", def);
    }
    return def;
  }

  /**
   * Unlike setCacheTtl, this writes any value, zero and negative included, whenever context is
   * non-null.
   */
  public static boolean setPromoAppTtl(Context context, long ttl) {
    boolean saved = false;
    if (context != null) {
      saved = PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putLong("promo_app_ttl", ttl)
          .commit();
    }
    return saved;
  }


  public static int getSplashAdIndex(Context context, int def) {
    if (context != null) {
      return PreferenceManager.getDefaultSharedPreferences(context).getInt("splash_ad_index", def);
    }
    return def;
  }

  public static void setSplashAdIndex(Context context, int ttl) {
    // Same rule as setCacheTtl with a default of 10, so on a fresh install a request of 10 is not
    // written. apply saves asynchronously and reports no result.
    long existingTtl = getSplashAdIndex(context, 10);
    if (context != null && ttl > 0 && existingTtl > 0 && existingTtl != ttl) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("splash_ad_index", ttl).apply();
    }
  }
}
