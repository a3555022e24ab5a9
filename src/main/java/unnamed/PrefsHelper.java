/*
 * Reads and writes string values in the app's default shared preferences. Writes use apply, so
 * they are stored in the background. Booleans are kept as strings and parsed when read.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the default shared preferences.
 */
public class PrefsHelper {
  public static String readValue(Context context, String key, String def) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
  }

  public static void writeValue(Context context, String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
  }

  /**
   * A missing key gives null to the parser, together with the default.
   */
  public static boolean getBoolean(Context context, String key, boolean def) {
    return PrimitiveParser.parseBoolean(readValue(context, key, null), def);
  }
}
