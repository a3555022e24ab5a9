package unnamed;

/**
 * Address and query pieces of the app's server requests (ServerUrls, ApiUrlBuilder). The host is a
 * setting, the "videomaker.server" system property: its default names hosts of the server on this
 * machine, which the run's hosts file resolves to the loopback.
 */
public class ConfigKeys {
  public static final String scheme = "http://";
  public static final String server = System.getProperty("videomaker.server", "videomaker.test:18765");
  public static final String configUrl = scheme + "api." + server + "/api/config/";
  public static final String versionQuery = "?version=";
  public static final String languageQuery = "&hl=";
  public static final String appCodeQuery = "&app_code=";
  public static final String osCodeQuery = "&os_code=";
  public static final String packageQuery = "&pkg=";
  public static final String lastUpdateTimeQuery = "&last_update_time=";
}
