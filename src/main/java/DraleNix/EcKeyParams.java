package DraleNix;

import java.security.PrivateKey;
import java.security.PublicKey;

/** An EC or EdDSA key pair (either half may be null). */
public class EcKeyParams {
    public PublicKey publicKey;
    public PrivateKey privateKey;
}
