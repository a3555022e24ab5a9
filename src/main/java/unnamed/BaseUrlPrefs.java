/*
 * Persists the server base URL under "app_base_url" in the default SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class BaseUrlPrefs {
  /**
   * Returns def when context is null or nothing is stored yet.
   */
  public static String getBaseUrl(Context context, String def) {
    String baseURL = def;
    if (context != null) {
      baseURL = PreferenceManager.getDefaultSharedPreferences(context).getString("app_base_url", def);
    }
    return baseURL;
  }

  public static boolean saveBaseUrl(Context context, String url) {
    boolean saved = false;
    if (context != null) {
      String existingUrl = getBaseUrl(context, null);
      // Once a non-empty URL is stored, an empty or identical value is refused. For example, with
      // "a" stored, saving "" or "a" returns false and saving "b" commits. With nothing stored,
      // any value, empty included, is written.
      if (!TextUtils.isEmpty(existingUrl) && (TextUtils.isEmpty(url) || TextUtils.equals(url, existingUrl))) {
        return false;
      }
      // commit writes synchronously and reports whether the write succeeded, which becomes the
      // return value.
      saved = PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putString("app_base_url", url)
          .commit();
    }
    return saved;
  }
}
