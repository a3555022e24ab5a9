/*
 * Empty base for the JSON loaders; T only names the item type each subclass parses.
 */
package unnamed;

public abstract class JsonParser<T> {
  protected JsonParser() {
  }
}
