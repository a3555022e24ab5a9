/*
 * Fixed record of the config's update block, set once through the constructor. Several getters
 * read fields under other names.
 */
package unnamed;

/**
 * The config's app update block.
 */
public class UpdateInfo {
  private String pkg;
  private boolean forceUpdate;
  private int rqTtl;
  private int versionCode;
  private String title;
  private String message;
  private String url;

  public UpdateInfo(String pkg, boolean forceUpdate, int rqTtl, int versionCode, String title, String message, String url) {
    this.pkg = pkg;
    this.forceUpdate = forceUpdate;
    this.rqTtl = rqTtl;
    this.versionCode = versionCode;
    this.title = title;
    this.message = message;
    this.url = url;
  }

  public String getPackageName() {
    return pkg;
  }

  /**
   * Reads the forceUpdate field.
   */
  public boolean isForced() {
    return forceUpdate;
  }

  /**
   * Returns the rqTtl field as the config gave it, with no conversion.
   */
  public int getCacheExpiry() {
    return rqTtl;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Returns the url field.
   */
  public String getLink() {
    return url;
  }
}
