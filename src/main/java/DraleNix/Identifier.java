/*
 * Holds a single string value set once at construction and exposed read-only.
 */
package DraleNix;

public class Identifier {
  
  private final String value;
  
  public Identifier(String value) {
    this.value = value;
  }
  
  public String getValue() {
    return value;
  }
}
