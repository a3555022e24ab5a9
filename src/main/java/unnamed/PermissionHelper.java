/*
 * Checks runtime permissions and records in the default SharedPreferences which permission sets
 * have been requested, so shouldShowRationale can tell a set never asked for from one the user
 * keeps refusing. Callers pass request results through isGrantedAfterRequest, which records the
 * set before reporting whether all were granted. Below Android M every set counts as granted and
 * requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

	private static String buildPreferenceKey(final String[] permissions) {
		final StringBuilder stringBuilder = new StringBuilder("");
		for (String permission : permissions) {
			stringBuilder.append(permission);
		}
		// Names are joined without a separator before hashing, so order matters and {"ab","c"} and
		// {"a","bc"} share a key.
		return StringUtils.hashString(stringBuilder.toString());
	}

	public static boolean shouldShowRationale(final Activity activity, final String[] permissions) {
		boolean showRationale = true;

		// Below M, or with an empty array, showRationale stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
			for (String permission : permissions) {
				showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
				if (showRationale) {
					break;
				}
			}
		}

		// Example on M: no permission asks for a rationale and the set is unrecorded, giving true;
		// once recorded, false.
		return showRationale || !wasRequested(activity, permissions);
	}

	public static boolean hasPermissions(final Context context, final String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// An empty array is false on M and later, but true below M.
			if (permissions.length < 1)
				return false;

			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean isGrantedAfterRequest(final Context context, final String[] permissions, final int[] grantResults) {
		markRequested(context, permissions);
		return allGranted(grantResults);
	}

	public static boolean allGranted(final int[] grantResults) {
		// An empty result array counts as not granted.
		if (grantResults.length < 1)
			return false;

		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	private static boolean wasRequested(final Context context, final String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPreferences.contains(buildPreferenceKey(permissions));
		} else {
			return true;
		}
	}

	private static void markRequested(final Context context, final String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Only the key's presence is read later; the stored 1 is never checked.
			sharedPreferences.edit().putInt(buildPreferenceKey(permissions), 1).apply();
		}
	}

}
