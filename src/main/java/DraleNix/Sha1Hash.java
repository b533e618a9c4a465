/*
 * SHA-1 KeyedDigest under the algorithm name SHA1; the no-argument constructor passes a null key.
 */
package DraleNix;

public class Sha1Hash extends KeyedDigest {
    public Sha1Hash() throws CryptoException {
        this((byte[]) null);
    }

    public Sha1Hash(byte[] key) throws CryptoException {
        super("SHA1", key);
    }
}
