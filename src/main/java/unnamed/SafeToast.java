/*
 * Two passthroughs to Toast.makeText, one taking a string resource and one taking text. Each
 * returns the toast without showing it, so the caller has to call show.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast factory used by ToastUtils on API 25.
 */
public class SafeToast {
  public static Toast makeText(Context context, int resId, int duration) {
    return Toast.makeText(context, resId, duration);
  }

  public static Toast makeText(Context context, CharSequence text, int duration) {
    return Toast.makeText(context, text, duration);
  }
}
