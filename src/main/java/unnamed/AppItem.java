/*
 * Holds the text fields of one promoted app: icon, title, sponsor line, body, cover, link and
 * package name. They are filled either all at once through the full constructor or one by one with
 * the setters.
 */
package unnamed;

/**
 * A promoted app, from the promo list or from the config's promo blocks.
 */
public class AppItem {
  private String icon;
  private String title;
  private String sponsored;
  private String body;
  private String cover;
  private String url;
  private String pkg;

  /**
   * Leaves every field null until the setters fill it.
   */
  public AppItem() {
  }

  public AppItem(String icon, String title, String sponsored, String body, String cover, String url, String pkg) {
    this.icon = icon;
    this.title = title;
    this.sponsored = sponsored;
    this.body = body;
    this.cover = cover;
    this.url = url;
    this.pkg = pkg;
  }

  public String getPackageName() {
    return pkg;
  }

  public void setPkg(String pkg) {
    this.pkg = pkg;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The getter and setter names differ here: this reads the sponsored field that setSponsored
   * writes.
   */
  public String getPublisher() {
    return sponsored;
  }

  public void setSponsored(String sponsored) {
    this.sponsored = sponsored;
  }

  /**
   * Reads the body field, which setBody writes.
   */
  public String getDescription() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }
}
