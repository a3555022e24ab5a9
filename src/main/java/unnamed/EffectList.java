package unnamed;

/**
 * One overlay block of the config (filter, frame or effect): the number of images and the format
 * strings that give an image's URL and its thumb's URL from its 1-based index.
 */
public class EffectList {
  private int count;
  private String imageFormat;
  private String thumbFormat;

  public EffectList(int count, String imageFormat, String thumbFormat) {
    this.count = count;
    this.imageFormat = imageFormat;
    this.thumbFormat = thumbFormat;
  }

  public int getCount() {
    return count;
  }

  public String getImageFormat() {
    return imageFormat;
  }

  public String getThumbFormat() {
    return thumbFormat;
  }
}
