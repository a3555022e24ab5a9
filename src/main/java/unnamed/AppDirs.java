package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders on the external storage: the storage root for "", named folders below it.
 */
public class AppDirs {
  public static File getDir(Context context, String name) {
    File dir = new File(Environment.getExternalStorageDirectory(), name);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public static File getSubDir(Context context, String name) {
    File dir = new File(getDir(context, ""), name);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }
}
