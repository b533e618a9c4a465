package DraleNix;

import java.security.GeneralSecurityException;

/** SHA-3 (version 1, FIPS 202) or the original Keccak (other versions). */
class Sha3Digest extends Digest {
    private final String bits;

    Sha3Digest(String bits) {
        super("SHA3-" + bits);
        this.bits = bits;
    }

    public void setVersion(int version) {
        String name = version == 1 ? "SHA3-" + bits : "KECCAK-" + bits;
        if (name.equals(algorithm)) return;
        algorithm = name;
        try {
            setKey(null);
        } catch (GeneralSecurityException e) {
            throw new HashException(e);
        }
    }
}
