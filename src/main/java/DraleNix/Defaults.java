package DraleNix;

class Defaults {

	/**
	 * Not final, so any code in the package can reassign it.
	 */
	public static int DEFAULT_VALUE = 4;
	/**
	 * The same array object as RfcFunction.EMPTY_BYTES, so both names share its contents.
	 */
	public static final byte[] EMPTY_BYTES = RfcFunction.EMPTY_BYTES;
	
	// Intentionally leaves the item unchanged.
	public static void apply(InputItem item) {
	}
	
}
