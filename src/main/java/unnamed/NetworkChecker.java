package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network test, and the guards that keep work away from an activity that is gone (null, finishing
 * or destroyed).
 */
public class NetworkChecker {
  public static boolean isNetworkAvailable(Context context) {
    try {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
      return info != null && info.isConnected();
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * True when the activity is gone.
   */
  public static boolean isActivityFinished(Activity activity) {
    return activity == null || activity.isFinishing()
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
  }

  /**
   * True when the activity is gone or there is no network.
   */
  public static boolean isOffline(Activity activity) {
    return isActivityFinished(activity) || !isNetworkAvailable(activity);
  }
}
