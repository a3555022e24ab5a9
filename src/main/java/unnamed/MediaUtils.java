package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaUtils {
  /**
   * Tells the media store that the file was added, changed or deleted.
   */
  public static void scanFile(Context context, File file) {
    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
  }
}
