/*
 * Relaxes Android StrictMode on API 24 and later. relaxStrictMode looks up a public no-argument
 * StrictMode method by a name from a table that the static initializer fills once, then invokes
 * it. If that lookup or call throws, resetVmPolicy installs an empty VM policy instead.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;

public class StrictModeHelper
{
    // Decodes the packed, length-prefixed string table
    static
    {
        String[] result = new String[6];
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int index = 0;
        int offset = -1;
        boolean lastPass = false;
        while (true) {
            if (packed.isEmpty())
                break;
            // Each chunk starts one past the previous length character and runs for that
            // character's value; the first chunk's length is preset.
            int start = offset + 1;
            char[] buffer = packed.substring(start, start + chunkLength).toCharArray();
            int c = 0;
            do {
                int key;
                // The key repeats every seven positions within a chunk, so position 7 reuses the
                // key of position 0.
                switch (c % 7) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 127;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 123;
                        break;
                }
                buffer[c] = (char) (buffer[c] ^ key);
                c++;
            } while (c < buffer.length);
            result[index++] = new String(buffer).intern();
            offset = start + chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (!lastPass) {
                packed = "";
                packedLength = packed.length();
                offset = -1;
                chunkLength = ')';
                lastPass = true;
            } else {
                break;
            }
        }
        strings = result;
    }
	
	public static void relaxStrictMode() {
	    // Below API 24 this method does nothing.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {	
	        try {
	            // getMethod finds public methods only, and with no parameter types given the
	            // method must take no arguments; invoking with a null receiver requires it to be
	            // static.
	            Method getMethod = StrictMode.class.getMethod(strings[2]);
	            if (getMethod != null) {
					getMethod.setAccessible(true);
	                getMethod.invoke(null);
	                return;
	            }
	            resetVmPolicy();
			} catch (Throwable t) {
				resetVmPolicy();
			}
    	}
	}
	
	public static void resetVmPolicy() {
		try {
			// A builder with no detect or penalty calls gives a policy that checks nothing and
			// replaces any earlier VM policy; failures are ignored.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Throwable th) {}
	}
	
    private static final String[] strings;
}
