/*
 * Decodes a table of strings once when the class loads, then uses its fixed slots as intent
 * actions, URI prefixes, categories, package and class names for helpers that query the
 * PackageManager and start activities. Most public methods catch every Throwable and either return
 * a caller-supplied value or hand off to another method. openAppPage falls back to openUrl, which
 * falls back to openResolvedUrl, which calls resolveIntentTarget, which can end in
 * resolveDefaultComponent. The only shared state is the static string array, filled before any
 * method can run.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class PackageHelper {

	/**
	 * Written once by the static initializer and only read afterwards; methods index it by fixed
	 * position, so the order of entries in the packed blocks must match those indices.
	 */
	private static final String[] strings;

	static {
		// Two packed blocks; the first entry of each block has a fixed length,
		// every following entry is preceded by a char holding its length.
		final String[] packedBlocks = {"", ""};
		// Length of each block's first entry, which carries no length char of its own.
		final char[] firstLengths = {'\u0012', '\u001c'};
		// Must hold every entry of both blocks, or the store throws during class initialization;
		// the highest index the methods read is 18.
		final String[] decoded = new String[19];
		int count = 0;
		for (int block = 0; block < packedBlocks.length; block++) {
			final String packed = packedBlocks[block];
			// An empty block adds no entries and leaves count unchanged.
			if (packed.isEmpty())
				continue;
			int start = 0;
			int length = firstLengths[block];
			while (true) {
				// Trace: first length 3 decodes chars 0 to 2, the char at 3 gives the next length,
				// and that entry starts at 4.
				decoded[count++] = decode(packed.substring(start, start + length));
				final int end = start + length;
				// Ends the block once an entry reaches its last char.
				if (end >= packed.length())
					break;
				length = packed.charAt(end);
				start = end + 1;
			}
		}
		strings = decoded;
	}

	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each entry restarts the key at position 0 because i counts from the entry's start;
			// the key repeats every 7 chars, so char 7 uses the same key as char 0.
			chars[i] ^= keyAt(i % 7);
		}
		// Interning makes equal decoded values share one instance.
		return new String(chars).intern();
	}

	private static int keyAt(final int index) {
		// Positions 0 to 5 have their own values; 6, the only other value i % 7 yields, takes the
		// default.
		switch (index) {
			case 0:
				return 50;
			case 1:
				return 21;
			case 2:
				return 120;
			case 3:
				return 51;
			case 4:
				return 94;
			case 5:
				return 32;
			default:
				return 27;
		}
	}

	public static int getOwnVersionCode(final Context context, final int errorValue) {
		return getVersionCode(context, context.getPackageName(), errorValue);
	}

	/**
	 * Returns errorValue on any Throwable, including an unknown package, and when the lookup
	 * yields null.
	 */
	public static int getVersionCode(final Context context, final String packageName, final int errorValue) {
		//noinspection ProhibitedExceptionCaught
		try {
			int versionCode = errorValue;
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			if (packageInfo != null)
				versionCode = packageInfo.versionCode;
			return versionCode;
		} catch (Throwable e) {
			//noinspection CallToPrintStackTrace
			e.printStackTrace();
			return errorValue;
		}
	}

	public static String getFallbackUrl(final String packageName) {
		// Plain concatenation; packageName is not encoded.
		return strings[5] + packageName;
	}

	@SuppressWarnings("deprecation")
	public static void resolveIntentTarget(final Context context, final Intent intent) {
		//noinspection ProhibitedExceptionCaught
		try {
			// Serves only as an existence probe: a missing package throws, which moves control to
			// the catch, and the returned info is unused.
			context.getPackageManager().getPackageInfo(strings[8], PackageManager.GET_ACTIVITIES);
			intent.setClassName(strings[10], strings[11]);
		} catch (Throwable e) {
			//noinspection ProhibitedExceptionCaught
			try {
				// Second probe, reached only when the first package is absent.
				context.getPackageManager().getPackageInfo(strings[0], PackageManager.GET_ACTIVITIES);
				intent.setClassName(strings[2], strings[13]);
				// The extra is set only on this branch.
				intent.putExtra(strings[3], strings[2]);
			} catch (Throwable e1) {
				// Reached only when neither probed package exists.
				resolveDefaultComponent(context, intent);
			}
		}
	}

	public static void openAppPage(final Context context, final String packageName) {
		//noinspection ProhibitedExceptionCaught
		try {
			Intent intent = new Intent(strings[18], Uri.parse(getAppUrl(packageName)));
			// setFlags replaces any flags already present, whereas openPrefixedUrl adds to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			// Any failure to start the activity, such as no handler, retries with the fallback
			// URL.
			openUrl(context, getFallbackUrl(packageName));
		}
	}

	public static String getAppUrl(final String packageName) {
		return strings[14] + packageName;
	}

	public static void resolveDefaultComponent(final Context context, final Intent intent) {

		//noinspection ProhibitedExceptionCaught
		try {
			final Intent queryIntent = new Intent(strings[12]);
			queryIntent.addCategory(strings[16]);

			// A null or empty result leaves the caller's intent unchanged.
			final List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null && !resolveInfo.isEmpty()) {
				// Use the first activity that resolves
				for (ResolveInfo ri : resolveInfo) {
					if (ri != null) {
						// Makes the intent explicit with the first non-null match; later matches
						// are ignored.
						intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
						break;
					}
				}
			}
		} catch (Throwable e) {
			//noinspection CallToPrintStackTrace
			e.printStackTrace();
		}
	}

	public static void openUrl(final Context context, final String url) {
		//noinspection ProhibitedExceptionCaught
		try {
			Intent intent = new Intent(strings[9], Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			// Retries with a resolved target instead of giving up.
			openResolvedUrl(context, url);
		}
	}

	public static void openPrefixedUrl(final Context context, final String url) {
		//noinspection ProhibitedExceptionCaught
		try {
			// Tries the strings[6] prefix first; on failure the strings[1] prefix is tried, and a
			// second failure is only printed.
			final Intent intent = new Intent(strings[18], Uri.parse(strings[6] + url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			//noinspection ProhibitedExceptionCaught
			try {
				final Intent intent = new Intent(strings[18], Uri.parse(strings[1] + url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			} catch (Throwable e1) {
				//noinspection CallToPrintStackTrace
				e1.printStackTrace();
			}
		}
	}

	public static void openResolvedUrl(final Context context, final String url) {
		//noinspection ProhibitedExceptionCaught
		try {
			final Intent intent = new Intent(strings[18], Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Must run before startActivity so the class name or component it sets is used.
			resolveIntentTarget(context, intent);
			context.startActivity(intent);
		} catch (Throwable e) {
			//noinspection CallToPrintStackTrace
			e.printStackTrace();
		}
	}

	public static void launchPackage(final Context context, final String packageName) {
		if (context != null) {
			//noinspection ProhibitedExceptionCaught
			try {
				// Never relaunches the calling app itself.
				if (StringUtils.equalsNonNull(packageName, context.getPackageName()))
					return;

				// Null when the package is absent or has no launch activity; then nothing starts.
				final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
				}
			} catch (Throwable e) {
				//noinspection CallToPrintStackTrace
				e.printStackTrace();
			}
		}
	}

	public static void openWithAction(final Context context, final String value) {
		//noinspection ProhibitedExceptionCaught
		try {
			final Uri uri = Uri.parse(strings[15] + value);
			final Intent intent = new Intent(strings[17], uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			//noinspection CallToPrintStackTrace
			e.printStackTrace();
		}
	}

	public static boolean isInstalled(final Context context, final String packageName) {
		//noinspection ProhibitedExceptionCaught
		try {
			// An installed package without a launch activity also reports false.
			return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
		} catch (Throwable e) {
			//noinspection CallToPrintStackTrace
			e.printStackTrace();
			return false;
		}
	}

	public static long getFirstInstallTime(final Context context, final String packageName) {
		// Each getter performs its own full lookup.
		final long[] times = getInstallAndUpdateTimes(context, packageName);
		return times[0];
	}

	public static long getLastUpdateTime(final Context context, final String packageName) {
		final long[] times = getInstallAndUpdateTimes(context, packageName);
		return times[1];
	}

	public static long[] getInstallAndUpdateTimes(final Context context, final String packageName) {
		// Both slots stay 0 for a null context, an empty name, a missing package or any failure.
		final long[] times = new long[2];

		if (context != null) {
			//noinspection ProhibitedExceptionCaught
			try {
				if (!TextUtils.isEmpty(packageName)) {
					final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

					if (packageInfo != null) {
						times[0] = packageInfo.firstInstallTime;
						times[1] = packageInfo.lastUpdateTime;
					}
				}
			} catch (Throwable e) {
				//noinspection CallToPrintStackTrace
				e.printStackTrace();
			}
		}

		return times;
	}
}
