/*
 * NamedValue subtype that adds nothing and only passes its string to the parent constructor.
 */
package DraleNix;

class NamedValue2 extends NamedValue {
	
	public NamedValue2(String string) {
		super(string);	
	}
}
