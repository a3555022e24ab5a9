package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

@SuppressWarnings("ALL")
public class StorageDirs {

	private static final String[] strings;

	static {
		// Two packed blocks; the first entry of each block has a fixed length,
		// every following entry is preceded by a char holding its length.
		final String[] packedBlocks = {"", ""};
		final char[] firstLengths = {')', '\u0007'};
		final String[] decoded = new String[8];
		int count = 0;
		for (int block = 0; block < packedBlocks.length; block++) {
			final String packed = packedBlocks[block];
			if (packed.isEmpty())
				continue;
			int start = 0;
			int length = firstLengths[block];
			while (true) {
				decoded[count++] = decode(packed.substring(start, start + length));
				final int end = start + length;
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
			chars[i] ^= keyAt(i % 7);
		}
		return new String(chars).intern();
	}

	private static int keyAt(final int index) {
		switch (index) {
			case 0:
				return 96;
			case 1:
				return 78;
			case 2:
				return 10;
			case 3:
				return 84;
			case 4:
				return 65;
			case 5:
				return 67;
			default:
				return 106;
		}
	}

	public static File getDiskCacheDir(final Context context) {
		return getDiskDirectory(context, true);
	}
	
	public static File getDiskDirectory(final Context context, final boolean external) {
		String extStorageState = "";

		//noinspection ProhibitedExceptionCaught
		try {
			extStorageState = Environment.getExternalStorageState();
		} catch (Throwable ignored) {
		}

		File externalAppDir = null;
		if (external && strings[3].equals(extStorageState) && hasRequiredPermission(context)) {
			externalAppDir = getExternalAppDir(context);
		}

		if (externalAppDir == null) {
			externalAppDir = context.getCacheDir();
		}

		if (externalAppDir == null) {
			externalAppDir = context.getFilesDir();
		}

		return externalAppDir;
	}

	public static void createEmptyFile(final File directory) {
		//noinspection ProhibitedExceptionCaught
		try {
			final File file = new File(directory, strings[1]);
			file.createNewFile();
		} catch (Throwable ignored) {
		}
	}

	private static File getExternalAppDir(final Context context) {
		final File baseDir = new File(Environment.getExternalStorageDirectory(), strings[5]);
		final File rootDir = new File(baseDir, strings[4]);
		final File appDirectory = new File(rootDir, context.getPackageName());
		final File appSubDir = new File(appDirectory, strings[2]);

		if (!appSubDir.exists()) {
			if (!appSubDir.mkdirs()) {
				return null;
			} else {
				createEmptyFile(appSubDir);
			}
		}

		return appSubDir;
	}

	private static boolean hasRequiredPermission(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return context.checkCallingOrSelfPermission(strings[0]) == PackageManager.PERMISSION_GRANTED;
		else
			return true;
	}

}
