/*
 * Plain holder that pairs a local File with the URL and title it belongs to; every field stays
 * null until set and nothing is validated.
 */
package unnamed;

import java.io.File;

/**
 * Data struct for caching
 */
public class CachedFile {
  private File file;
  private String url;
  private String title;

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
