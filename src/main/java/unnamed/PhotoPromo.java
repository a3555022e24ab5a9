/*
 * Holds the photo promo settings: whether it is enabled, a package name and a version code, all
 * set by the constructor with no setters. The no-argument constructor leaves it disabled with
 * version code 0.
 */
package unnamed;

/**
 * Photo promo information
 */
public class PhotoPromo {
  private boolean enabled;
  private String pkg = "";
  private int versionCode;

  public PhotoPromo() {
  }

  public PhotoPromo(boolean enabled, String pkg, int versionCode) {
    this.enabled = enabled;
    this.pkg = pkg;
    this.versionCode = versionCode;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getPkg() {
    return pkg;
  }

  public int getVersionCode() {
    return versionCode;
  }
}
