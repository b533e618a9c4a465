package DraleNix;

import java.security.GeneralSecurityException;

/**
 * This is a wrapper the SHA224 hashing algorithm.
 */
public class Sha224Digest extends BaseDigestRaw {
    /**
     * Unkeyed form; passes null to the keyed constructor.
     */
    public Sha224Digest() throws GeneralSecurityException {
        this(null);
    }

    public Sha224Digest(byte[] key) throws GeneralSecurityException {
        super("SHA224", key);
    }
}
