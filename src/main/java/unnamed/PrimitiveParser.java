/*
 * Converts strings to float, int, long and boolean, trimming whitespace first and returning the
 * caller's default for null, empty or unparseable text, and also scales a percentage linearly into
 * a range.
 */
package unnamed;

public class PrimitiveParser {

	public static float parseFloat(final String string, final float errorValue) {
		float parsedValue = errorValue;
		if (string != null) {
			// Whitespace-only text passes this check, trims to empty, fails parsing, and yields
			// errorValue after a stack trace.
			if (string.length() > 0) {
				//noinspection ProhibitedExceptionCaught
				try {
					parsedValue = Float.parseFloat(string.trim());
				} catch (Throwable e) {
					//noinspection CallToPrintStackTrace
					e.printStackTrace();
				}
			}
		}
		return parsedValue;
	}

	public static int scaleBetween(final int unscaledNum, final int minAllowed, final int maxAllowed) {
		// Example: 50, 10, 30 gives 20 * 50 / 100 + 10 = 20; division truncates, and the int
		// product wraps for large operands.
		return (maxAllowed - minAllowed) * unscaledNum / 100 + minAllowed;
	}

	public static int parseInt(final String string, final int errorValue) {
		int parsedValue = errorValue;
		if (string != null) {
			if (string.length() > 0) {
				//noinspection ProhibitedExceptionCaught
				try {
					parsedValue = Integer.parseInt(string.trim());
				} catch (Throwable e) {
					//noinspection CallToPrintStackTrace
					e.printStackTrace();
				}
			}
		}
		return parsedValue;
	}

	public static long parseLong(final String string, final long errorValue) {
		long parsedValue = errorValue;
		if (string != null) {
			if (string.length() > 0) {
				//noinspection ProhibitedExceptionCaught
				try {
					parsedValue = Long.parseLong(string.trim());
				} catch (Throwable e) {
					//noinspection CallToPrintStackTrace
					e.printStackTrace();
				}
			}
		}
		return parsedValue;
	}

	public static boolean parseBoolean(final String string, final boolean errorValue) {
		boolean parsedValue = errorValue;
		if (string != null) {
			if (string.length() > 0) {
				//noinspection ProhibitedExceptionCaught
				try {
					// parseBoolean does not throw, so any text other than "true" in any case gives
					// false rather than errorValue.
					parsedValue = Boolean.parseBoolean(string.trim());
				} catch (Throwable e) {
					//noinspection CallToPrintStackTrace
					e.printStackTrace();
				}
			}
		}
		return parsedValue;
	}

}
