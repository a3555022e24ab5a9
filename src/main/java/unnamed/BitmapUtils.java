/*
 * Makes an ARGB_8888 copy of a bitmap drawn with paint alpha level, where 0 is transparent and 255
 * opaque. If the first attempt throws, for example with OutOfMemoryError, it requests a garbage
 * collection and retries once. It returns null when both attempts fail; a null input also gives
 * null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {

  public static Bitmap withAlpha(Bitmap bitmap, int level) {
    try {
      return copyWithAlpha(bitmap, level);
    } catch (Throwable e) {
    }
    try {
      System.gc();
      return copyWithAlpha(bitmap, level);
    } catch (Throwable e) {
    }
    return null;
  }

  private static Bitmap copyWithAlpha(Bitmap bitmap, int level) {
    Bitmap withAlpha = null;
    if (bitmap != null) {
      // A fresh ARGB_8888 bitmap gives the copy an alpha channel even if the source has none.
      withAlpha = Bitmap.createBitmap(
          bitmap.getWidth(),
          bitmap.getHeight(),
          Bitmap.Config.ARGB_8888
      );
      Canvas canvas = new Canvas(withAlpha);
      Paint paint = new Paint();
      paint.setAlpha(level);
      canvas.drawBitmap(bitmap, 0, 0, paint);
    }
    return withAlpha;
  }
}
