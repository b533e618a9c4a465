/*
 * Builds an elliptic-curve key from a curve name, a public point, a private scalar and a comment,
 * storing them in inherited fields.
 */
package DraleNix;

import java.math.BigInteger;
import java.security.spec.ECPoint;

class EcKeyHolder extends EcKeyBase {

	public EcKeyHolder(final String name, final ECPoint pubKey,
			final BigInteger privKey, final String comment) {
		curve = resolveCurve(name);
		this.point = pubKey;
		this.secret = privKey;
		setComment(comment);
	}

}
