package DraleNix;

import java.security.PrivateKey;
import java.security.PublicKey;

/** A TLS peer or local certificate's keys; key type 1 RSA, 2 DSA, 3 EC, 4 EdDSA. */
public class TlsCertificate {
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public TlsCertificate(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public int getKeyType() {
        String a = (publicKey != null ? publicKey : privateKey).getAlgorithm();
        switch (a) {
            case "RSA": return 1;
            case "DSA": return 2;
            case "EC": return 3;
            default: return 4;
        }
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
