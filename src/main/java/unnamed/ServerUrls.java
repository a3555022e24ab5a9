/*
 * Builds server URLs: the config request URL, from the shared baseUrl plus fixed query parts, and
 * the ffmpeg download URL for the device ABI. baseUrl is static and shared. refreshBaseUrl and
 * buildRequestUrl synchronize on one lock, so a build never sees a half-finished refresh.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class ServerUrls {

  /**
   * Starts from ConfigKeys.configUrl until refreshBaseUrl loads a stored value.
   */
  public static String baseUrl = ConfigKeys.configUrl;
  private static final Object lock = new Object();

  public static void refreshBaseUrl(Context context){
    synchronized (lock) {
      // The current value serves as the default, so when nothing is stored baseUrl stays
      // unchanged.
      baseUrl = BaseUrlPrefs.getBaseUrl(context, baseUrl);
    }
  }

  public static String buildRequestUrl(Context context, int version) {
    String requestUrl;
    synchronized (lock) {
      // The order is base, version, language, app code "12", SDK level, package, then last update
      // time. Each value is appended right after its ConfigKeys prefix without encoding; for
      // example, an English locale adds "en".
      requestUrl = baseUrl
          + ConfigKeys.versionQuery + version
          + ConfigKeys.languageQuery + Locale.getDefault().getLanguage()
          + ConfigKeys.appCodeQuery
          + "12"
          + ConfigKeys.osCodeQuery + Build.VERSION.SDK_INT
          + ConfigKeys.packageQuery + "com.aldaren.slideshow.videomaker"
          + ConfigKeys.lastUpdateTimeQuery
          + PackageHelper.getLastUpdateTime(context, "com.aldaren.slideshow.videomaker");
    }
    return requestUrl;
  }

  public static String getFfmpegUrl() {
    StringBuilder sb = new StringBuilder();
    // The result is scheme + "dl2." + server + "/com.aldaren.slideshow.videomaker/" + ABI +
    // "/ffmpeg".
    sb.append(ConfigKeys.scheme)
        .append("dl2.")
        .append(ConfigKeys.server)
        .append("/")
        .append("com.aldaren.slideshow.videomaker")
        .append("/");
    // The architecture segment of the path is the device's primary ABI.
    sb.append(Build.CPU_ABI)
        .append("/ffmpeg");
    return sb.toString();
  }
}
