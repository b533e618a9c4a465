/*
 * Holds three public strings: a label, a value and a kind.
 */
package DraleNix;

public class TextTriple {

  public String label;
  
  public String value;
  
  public String kind;  
  
}
