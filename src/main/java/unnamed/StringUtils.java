package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils
{
    public static String formatBytes(long bytes) {
        if(bytes < 0) {
            return strings[0];
        }

        if(bytes >= 0 && bytes < 1024) {
            return String.valueOf(bytes)+strings[4];
        }

        int exp = (63 - Long.numberOfLeadingZeros(bytes))/ 10;
        char pre = strings[6].charAt(exp);
        return String.format(Locale.getDefault(), strings[7], bytes / (double) (1L << exp * 10), pre);
    }

	public static String readStream(InputStream in, int bufferSize){
        char[] buffer = new char[bufferSize];
		StringBuilder out = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(in, strings[8]);
			int charsRead = reader.read(buffer);
            if (charsRead != -1) {
			do {
				out.append(buffer, 0, charsRead);
				charsRead = reader.read(buffer);
			} while (charsRead != -1);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {			
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(in);
		}
        return out.toString();
    }

    public static boolean isBlank (String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean equalsNonNull (String str, String compare) {
        return str != null && compare != null && str.equals(compare);
    }

    public static boolean anyBlank(String... strings) {
        if (strings == null || strings.length <= 0) {
            return true;
        }
        for (String str : strings) {
            if (isBlank(str)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")	
    public static Spanned fromHtml(String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    public static String hashString(final String str) {
        try {
            MessageDigest md = MessageDigest.getInstance(strings[3]);
        	md.update(str.getBytes(strings[8]));
            return String.format(strings[2], new BigInteger(1, md.digest()));
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        return String.valueOf(str.hashCode());
    }
	
    private static final String[] strings;

    // Decodes the packed, length-prefixed string table
    static
    {
        String[] result = new String[9];
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int index = 0;
        int offset = -1;
        boolean lastPass = false;
        while (true) {
            if (packed.isEmpty())
                break;
            int start = offset + 1;
            char[] buffer = packed.substring(start, start + chunkLength).toCharArray();
            int c = 0;
            do {
                int key;
                switch (c % 7) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 75;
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
                chunkLength = '\b';
                lastPass = true;
            } else {
                break;
            }
        }
        strings = result;
    }
}
