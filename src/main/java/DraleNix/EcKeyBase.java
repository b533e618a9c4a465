package DraleNix;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/** An EC key: curve parameters, public point, private value and comment. */
class EcKeyBase {
    ECParameterSpec curve;
    ECPoint point;
    BigInteger secret;
    String comment = "";

    /** Curve by name; SSH names nistp256/384/521 are accepted. */
    protected ECParameterSpec resolveCurve(String name) {
        String n = name.startsWith("nistp") ? "secp" + name.substring(5) + "r1" : name;
        try {
            AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
            p.init(new ECGenParameterSpec(n));
            return p.getParameterSpec(ECParameterSpec.class);
        } catch (Exception e) {
            throw new CryptoException(280, "Unsupported curve: " + name);
        }
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
