/*
 * Holds a label, a value and an extra string, all fixed at construction because there are no
 * setters. The no-argument constructor leaves all three null. enabled is false unless the
 * four-argument constructor sets it.
 */
package unnamed;

/**
 * Generic item for list of label item
 */

public class LabelledItem {
  private String label;
  private String value;
  private String extra;
  private boolean enabled;

  public LabelledItem() {
  }

  public LabelledItem(String label, String value, String extra) {
    this.label = label;
    this.value = value;
    this.extra = extra;
  }

  public LabelledItem(String label, String value, String extra, boolean enabled) {
    this.label = label;
    this.value = value;
    this.extra = extra;
    this.enabled = enabled;
  }

  public String getLabel() {
    return label;
  }

  public String getValue() {
    return value;
  }

  public String getExtra() {
    return extra;
  }
}
