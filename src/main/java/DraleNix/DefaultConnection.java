/*
 * Concrete connection wrapper; the no-argument constructor wraps a null handle.
 */
package DraleNix;

public class DefaultConnection extends ConnectionWrapper {
	public DefaultConnection() {
		this(null);
	}

	public DefaultConnection(ConnectionHandle delegate) {
		super(delegate);
	}
}
