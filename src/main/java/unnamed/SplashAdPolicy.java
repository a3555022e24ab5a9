package unnamed;

import android.content.Context;

public class SplashAdPolicy {
  /**
   * True once a splash_ad value from the home config has been stored.
   */
  public static boolean isEligible(Context context) {
    return CachePrefs.getSplashAdIndex(context, 0) > 0;
  }
}
