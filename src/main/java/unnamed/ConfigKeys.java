package unnamed;

/**
 * Address and query pieces of the app's server requests (ServerUrls, ApiUrlBuilder). The host is a
 * setting, the "videomaker.server" system property: its default names hosts of the server on this
 * machine, which the run's hosts file resolves to the loopback.
 */
public class ConfigKeys {
  public static final String keyThirteenth = "http://";
  public static final String keyTwelfth = System.getProperty("videomaker.server", "videomaker.test:18765");
  public static final String keySeventh = keyThirteenth + "api." + keyTwelfth + "/api/config/";
  public static final String keyNinth = "?version=";
  public static final String keyFourth = "&hl=";
  public static final String keyEighteenth = "&app_code=";
  public static final String keyEighth = "&os_code=";
  public static final String keyTwentyThird = "&pkg=";
  public static final String keyTwentieth = "&last_update_time=";
}
