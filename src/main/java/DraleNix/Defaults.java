package DraleNix;

class Defaults {

	public static int DEFAULT_VALUE = 4;
	
	// Intentionally leaves the item unchanged.
	public static void apply(InputItem item) {
	}
	
}
